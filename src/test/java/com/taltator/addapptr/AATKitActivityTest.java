/*
 * Drives AATKitActivity the way the Unity game calls it, and checks three things: the messages
 * logged for the game, the views put into the activity's content, and the values returned. Each
 * test first inits with its own rule lines, then runs idle() or passSeconds() before asserting,
 * because every answer from the stub SDK is posted to the main looper. The size codes are 0 phone
 * banner, 1 tablet banner, 2 rectangle, 3 fullscreen, 5 native, 6 multi-size, 7 rewarded and 10
 * auto.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The bridge's jobs, as the game calls them, and the rules they rest on.
 */
public class AATKitActivityTest extends UnityGameTestBase {
	private static FrameLayout.LayoutParams params(View view) {
		return (FrameLayout.LayoutParams) view.getLayoutParams();
	}

	private static int count(String message) {
		return Collections.frequency(messages(), message);
	}

	@Test
	public void eachInitReportsTheRulesItObtained() {
		// A plain init gives no rules and no test mode, so the stub posts an unknown bundle id and
		// then ObtainedAdRules(false); only the second reaches the game's messages.
		aatkit.aatkitInit("Game");
		idle();
		aatkit.aatkitOnDestroy();
		// A test-mode account counts as rules obtained, and a placement with no rule of its own
		// still loads, because the stub then serves a HOUSE test ad.
		aatkit.aatkitInitWithTestMode("Game", 42);
		aatkit.aatkitCreatePlacement("Unruled", 0);
		aatkit.aatkitReloadPlacement("Unruled");
		idle();
		aatkit.aatkitOnDestroy();
		aatkit.aatkitInitWithRulesCaching("Game", true, "Banner HOUSE b");
		idle();
		aatkit.aatkitOnDestroy();
		// With caching on and a null text, the stub reads back the line stored by the third init,
		// so this init also reports true.
		aatkit.aatkitInitWithRulesCaching("Game", true, null);
		idle();
		assertEquals(Arrays.asList("ObtainedAdRules(false)", "ObtainedAdRules(true)", "OnHaveAd(Unruled)",
				"ObtainedAdRules(true)", "ObtainedAdRules(true)"), messages());
	}

	@Test
	public void bannerLoadsAtTheBottomCentre() {
		// The three placements cover the three outcomes of a reload: a rule with a network gives
		// an ad, an EMPTY rule gives OnShowingEmpty, and no rule outside test mode gives OnNoAd.
		init("Banner ADMOB b\nEmpty EMPTY e");
		assertEquals("320x53", aatkit.aatkitCreatePlacement("Banner", 0));
		View banner = content().getChildAt(0);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params(banner).gravity);
		aatkit.aatkitCreatePlacement("Empty", 0);
		aatkit.aatkitCreatePlacement("Unruled", 0);
		assertTrue(aatkit.aatkitReloadPlacement("Banner"));
		aatkit.aatkitReloadPlacement("Empty");
		aatkit.aatkitReloadPlacement("Unruled");
		idle();
		assertEquals(Arrays.asList("ObtainedAdRules(true)", "OnHaveAd(Banner)", "OnShowingEmpty(Empty)", "OnNoAd(Unruled)"), messages());
		assertTrue(aatkit.aatkitHasAdForPlacement("Banner"));
		assertFalse(aatkit.aatkitHasAdForPlacement("Unruled"));
		// Once an ad has loaded, a plain reload returns false without loading, while a forced
		// reload loads anew and returns true.
		assertFalse(aatkit.aatkitReloadPlacement("Banner"));
		assertTrue(aatkit.aatkitReloadPlacementForced("Banner", true));
	}

	@Test
	public void bannerLayoutFollowsTheGame() {
		init("Banner ADMOB b");
		aatkit.aatkitCreatePlacement("Banner", 0);
		ViewGroup banner = (ViewGroup) content().getChildAt(0);
		aatkit.aatkitReloadPlacement("Banner");
		idle();
		// Alignments 0 to 5 are top left, top centre, top right, then bottom left, bottom centre,
		// bottom right; 6 leaves FrameLayout's unspecified gravity, -1.
		int[] gravities = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
				Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT, -1};
		for (int alignment = 0; alignment < gravities.length; alignment++) {
			aatkit.aatkitSetPlacementAlignment("Banner", alignment);
			assertEquals(gravities[alignment], params(banner).gravity);
		}
		// Setting a position pins the view to the top left and turns x and y into the left and top
		// margins.
		aatkit.aatkitSetPlacementPosition("Banner", 10, 20);
		assertEquals(Gravity.TOP | Gravity.LEFT, params(banner).gravity);
		assertEquals(10, params(banner).leftMargin);
		assertEquals(20, params(banner).topMargin);
		// Content gravity places the ad inside the placement view; the second call replaces the
		// first, and code 7 ends as Gravity.BOTTOM on the ad view.
		aatkit.aatkitSetPlacementContentGravity("Banner", 1);
		aatkit.aatkitSetPlacementContentGravity("Banner", 7);
		assertEquals(Gravity.BOTTOM, params(banner.getChildAt(0)).gravity);
		aatkit.aatkitRemovePlacementFromView("Banner");
		assertNull(banner.getParent());
		aatkit.aatkitAddPlacementToView("Banner");
		assertSame(content(), banner.getParent());
	}

	@Test
	public void autoreloadStopsAndRestartsWithTheGame() {
		init("Banner ADMOB b");
		aatkit.aatkitCreatePlacement("Banner", 0);
		// Starting autoreload reloads at once and then every 30 seconds, so after 30 seconds two
		// ads have loaded.
		aatkit.aatkitStartPlacementAutoReload("Banner");
		passSeconds(30);
		assertEquals(2, count("OnHaveAd(Banner)"));
		// The count stays at two over a minute, so pausing the game stops the timer, even though
		// the stub's onActivityPause only pauses fullscreen ads.
		aatkit.aatkitOnPause();
		passSeconds(60);
		assertEquals(2, count("OnHaveAd(Banner)"));
		aatkit.aatkitOnResume();
		idle();
		assertEquals(3, count("OnHaveAd(Banner)"));
		aatkit.aatkitStopPlacementAutoReload("Banner");
		passSeconds(60);
		assertEquals(3, count("OnHaveAd(Banner)"));
		// With a five-second period, one reload at once and one at five seconds bring the count
		// from three to five.
		aatkit.aatkitStartPlacementAutoReloadWithSeconds("Banner", 5);
		passSeconds(5);
		assertEquals(5, count("OnHaveAd(Banner)"));
	}

	@Test
	public void fullscreenPausesAndResumesTheGame() {
		init("Interstitial HOUSE i");
		assertEquals("320x470", aatkit.aatkitCreatePlacement("Interstitial", 3));
		assertTrue(aatkit.aatkitReloadPlacement("Interstitial"));
		idle();
		assertTrue(aatkit.aatkitShowPlacement("Interstitial"));
		assertFalse(aatkit.aatkitShowPlacement("Interstitial"));
		idle();
		// The activity's pause and resume stand for the ad's own screen closing; OnResumeAfterAd
		// arrives only after them.
		aatkit.aatkitOnPause();
		aatkit.aatkitOnResume();
		idle();
		assertEquals(Arrays.asList("ObtainedAdRules(true)", "OnHaveAd(Interstitial)", "OnPauseForAd(Interstitial)",
				"OnResumeAfterAd(Interstitial)"), messages());
	}

	@Test
	public void rewardedAdEarnsTheIncentive() {
		init("Rewarded HOUSE r");
		assertEquals("0x0", aatkit.aatkitCreatePlacement("Rewarded", 7));
		aatkit.aatkitReloadPlacement("Rewarded");
		idle();
		// The stub's rewarded test ad earns the incentive as it is shown, so OnUserEarnedIncentive
		// falls between pause and resume.
		showAndReturnToTheGame("Rewarded");
		assertEquals(Arrays.asList("ObtainedAdRules(true)", "OnHaveAd(Rewarded)", "OnPauseForAd(Rewarded)",
				"OnUserEarnedIncentive(Rewarded)", "OnResumeAfterAd(Rewarded)"), messages());
	}

	@Test
	public void multiSizeBannerReplacesTheOneBeforeWhereTheGamePutIt() {
		init("Multi HOUSE m");
		assertEquals("0x0", aatkit.aatkitCreatePlacement("Multi", 6));
		aatkit.aatkitSetMultiSizePosition("Multi", 10, 20);
		aatkit.aatkitReloadPlacement("Multi");
		idle();
		// The multi-size callback comes instead of OnHaveAd, and the bridge adds the layout to the
		// content itself, since the stub gives multi-size placements no view.
		assertEquals("OnHaveAdOnMultiSizeBanner(Multi)", messages().get(1));
		View first = content().getChildAt(0);
		assertTrue(first instanceof BannerPlacementLayout);
		assertEquals(Gravity.TOP | Gravity.LEFT, params(first).gravity);
		assertEquals(20, params(first).topMargin);
		aatkit.aatkitSetMultiSizeAlignment("Multi", 1);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params(first).gravity);
		// A forced reload brings a new layout, which replaces the old one in the content and keeps
		// the last alignment.
		aatkit.aatkitReloadPlacementForced("Multi", true);
		idle();
		assertNull(first.getParent());
		assertEquals(1, content().getChildCount());
		assertNotSame(first, content().getChildAt(0));
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params(content().getChildAt(0)).gravity);
	}

	@Test
	public void nativeAdReachesTheGameAndItsView() {
		init("Native ADMOB ca-app-pub-1/native-rw");
		assertEquals("0x0", aatkit.aatkitCreatePlacement("Native", 5));
		aatkit.aatkitReloadPlacement("Native");
		assertEquals(1, aatkit.aatkitCurrentlyLoadingNativeAdsOnPlacement("Native"));
		idle();
		assertEquals(0, aatkit.aatkitCurrentlyLoadingNativeAdsOnPlacement("Native"));
		UnityNativeAd ad = aatkit.aatkitGetNativeAd("Native");
		assertEquals("Native test ad", ad.title);
		assertEquals("test://image/ca-app-pub-1/native-r", ad.imageURL);
		assertEquals("test://icon/ca-app-pub-1/native-r", ad.iconURL);
		assertEquals(0, ad.adType);
		assertEquals(1, ad.adNetwork);
		assertEquals(4.5f, ad.adRating.value, 0f);
		assertEquals(5f, ad.adRating.scale, 0f);

		aatkit.aatkitAttachNativeAd(ad.nativeAdId);
		ViewGroup view = (ViewGroup) content().getChildAt(0);
		// ADMOB app install ads go into a NativeAppInstallAdView; its one child matches the
		// branding logo the stub makes for every network except HOUSE.
		assertTrue(view instanceof NativeAppInstallAdView);
		assertEquals(1, view.getChildCount());
		// Unity gives the centre, y up from the bottom.
		aatkit.aatkitUpdateNativeView(ad.nativeAdId, 160, 100, 100, 50);
		// Left is the centre x less half the width, 160 - 50 = 110; top is the content height less
		// the centre y of 100 and half the height, 25.
		assertEquals(110, params(view).leftMargin);
		assertEquals(content().getHeight() - 125, params(view).topMargin);
		assertEquals(100, params(view).width);
		assertEquals(50, params(view).height);
		assertFalse(aatkit.aatkitIsNativeAdExpired(ad.nativeAdId));
		// The stub keeps a native ad for one hour and compares strictly, so it takes 3601 seconds
		// to expire the ad.
		passSeconds(3601);
		assertTrue(aatkit.aatkitIsNativeAdExpired(ad.nativeAdId));
		aatkit.aatkitDetachNativeAd(ad.nativeAdId);
		assertEquals(0, content().getChildCount());
	}

	@Test
	public void nativePlacementCountsAdsHandedOutAndAdSpaces() {
		init("Native HOUSE n");
		aatkit.aatkitCreatePlacement("Native", 5);
		for (int ad = 0; ad < 3; ad++) {
			assertFalse(aatkit.aatkitIsFrequencyCapReachedForNativePlacement("Native"));
			aatkit.aatkitReloadPlacement("Native");
			idle();
			aatkit.aatkitGetNativeAd("Native");
		}
		assertTrue(aatkit.aatkitIsFrequencyCapReachedForNativePlacement("Native"));
		assertNull(aatkit.aatkitGetNativeAd("Native"));
		aatkit.aatkitReportAdSpaceForNativePlacement("Native");
		assertTrue(aatkit.aatkitGetDebugInfo().contains("Placement Native: Native, ad ready: false, autoreload: false, ad spaces: 1"));
	}

	@Test
	public void nativeAdCodesFollowTheBridgesScheme() {
		// The prefix of each ad id sets the ad's type, which the bridge codes 1 to 4 for CONTENT,
		// OTHER, UNKNOWN and VIDEO.
		init("Content ADMOB CONTENT:x-rw-long-id\nHouse HOUSE OTHER:z\nCriteo CRITEO UNKNOWN:w\nVideo FACEBOOK VIDEO:y-rw");
		String[] names = {"Content", "House", "Criteo", "Video"};
		UnityNativeAd[] ads = new UnityNativeAd[names.length];
		for (int i = 0; i < names.length; i++) {
			aatkit.aatkitCreatePlacement(names[i], 5);
			aatkit.aatkitReloadPlacement(names[i]);
			idle();
			ads[i] = aatkit.aatkitGetNativeAd(names[i]);
			assertEquals(i + 1, ads[i].adType);
			aatkit.aatkitAttachNativeAd(ads[i].nativeAdId);
		}
		// The network codes are ADMOB 1, HOUSE 10 and FACEBOOK 8; CRITEO is not in the bridge's
		// list, so it keeps -1.
		assertEquals(1, ads[0].adNetwork);
		assertEquals(10, ads[1].adNetwork);
		assertEquals(-1, ads[2].adNetwork);
		assertEquals(8, ads[3].adNetwork);
		assertEquals("test://image/CONTENT:x-rw-long-id", ads[0].imageURL);
		assertEquals("test://image/VIDEO:y-rw", ads[3].imageURL);
		assertEquals(0f, ads[3].adRating.scale, 0f);
		// The container depends on the ad: ADMOB content goes into a NativeContentAdView, and the
		// HOUSE ad into a RelativeLayout that stays empty because HOUSE ads carry no branding
		// logo, while the Criteo container holds its logo.
		assertTrue(content().getChildAt(0) instanceof NativeContentAdView);
		assertTrue(content().getChildAt(1) instanceof RelativeLayout);
		assertEquals(0, ((ViewGroup) content().getChildAt(1)).getChildCount());
		assertEquals(1, ((ViewGroup) content().getChildAt(2)).getChildCount());
	}

	@Test
	public void disabledNetworkIsSkippedAndKeywordTargetingNetworksListed() {
		init("Native ADMOB a\nNative FACEBOOK f");
		aatkit.aatkitCreatePlacement("Native", 5);
		// With code 2 disabled, the first rule, ADMOB, is skipped and the FACEBOOK ad, coded 8,
		// loads; once re-enabled, the ADMOB rule comes first again and its ad is coded 1.
		aatkit.aatkitSetNetworkEnabled(2, false);
		assertFalse(aatkit.aatkitIsNetworkEnabled(2));
		aatkit.aatkitReloadPlacement("Native");
		idle();
		assertEquals(8, aatkit.aatkitGetNativeAd("Native").adNetwork);
		// Re-enabling also matters after this test, because the stub's destroy leaves disabled
		// networks in place.
		aatkit.aatkitSetNetworkEnabled(2, true);
		assertTrue(aatkit.aatkitIsNetworkEnabled(2));
		aatkit.aatkitReloadPlacement("Native");
		idle();
		assertEquals(1, aatkit.aatkitGetNativeAd("Native").adNetwork);

		aatkit.aatkitAddAdNetworkForKeywordTargeting(30);
		assertTrue(aatkit.aatkitGetDebugInfo().contains("Keyword targeting networks: [VUNGLE]"));
		aatkit.aatkitRemoveAdNetworkForKeywordTargeting(30);
		assertTrue(aatkit.aatkitGetDebugInfo().contains("Keyword targeting networks: []"));
	}

	@Test
	public void targetingInfoIsSetForTheAppAndForOnePlacement() {
		init("Banner HOUSE b");
		aatkit.aatkitCreatePlacement("Banner", 0);
		HashMap<String, List<String>> app = new HashMap<>();
		app.put("sport", Arrays.asList("football"));
		HashMap<String, List<String>> banner = new HashMap<>();
		banner.put("team", Arrays.asList("red", "blue"));
		aatkit.aatkitSetTargetingInfo(app);
		aatkit.aatkitSetTargetingInfo("Banner", banner);
		aatkit.aatkitSetTargetingInfo("Unknown", banner);
		String info = aatkit.aatkitGetDebugInfo();
		assertTrue(info.contains("Targeting info: {sport=[football]}"));
		assertTrue(info.contains("Placement Banner: Banner320x53, ad ready: false, autoreload: false, ad spaces: 0, targeting info: {team=[red, blue]}"));
	}

	@Test
	public void promoShowsWhenEnabledOrForced() {
		init("Banner HOUSE b");
		aatkit.aatkitPreparePromo();
		idle();
		assertFalse(aatkit.aatkitShowPromo(true));
		aatkit.aatkitEnablePromo();
		aatkit.aatkitPreparePromo();
		idle();
		// Disabling the promo after its ad has loaded keeps the ad: a plain show fails, while a
		// forced show plays it.
		aatkit.aatkitDisablePromo();
		assertFalse(aatkit.aatkitShowPromo(false));
		assertTrue(aatkit.aatkitShowPromo(true));
		idle();
		assertEquals(Arrays.asList("ObtainedAdRules(true)", "OnHaveAd()", "OnPauseForAd()"), messages());
	}

	@Test
	public void debuggingShowsVersionAndDebugInfo() {
		// Before init, the bridge only logs, under its own tag, the command that turns on the
		// SDK's verbose logging.
		aatkit.aatkitSetDebugEnabled();
		assertTrue(ShadowLog.getLogsForTag("AATKitUnity").get(0).msg.contains("setprop log.tag.AATKit VERBOSE"));
		assertTrue(aatkit.aatkitGetVersion().startsWith("2.11.2 (internal "));
		init("Banner HOUSE b");
		aatkit.aatkitSetDebugShakeEnabled(true);
		String info = aatkit.aatkitGetDebugInfo();
		assertTrue(info.contains("Plugins: Unity 2.11.2"));
		assertTrue(info.contains("Rule: Banner HOUSE b"));
		assertTrue(info.endsWith("Debug screen: on"));
		aatkit.aatkitSetDebugShakeEnabled(false);
		assertTrue(aatkit.aatkitGetDebugInfo().endsWith("Debug screen: off"));
	}

	@Test
	public void destroyForgetsPlacementsAndStopsAutoreload() {
		init("Banner HOUSE b");
		aatkit.aatkitCreatePlacement("Banner", 0);
		aatkit.aatkitStartPlacementAutoReload("Banner");
		idle();
		aatkit.aatkitOnDestroy();
		passSeconds(60);
		assertEquals(1, count("OnHaveAd(Banner)"));
		assertFalse(aatkit.aatkitReloadPlacement("Banner"));
		assertFalse(aatkit.aatkitGetDebugInfo().contains("Placement Banner"));
		init("Banner HOUSE b");
		assertEquals(2, count("ObtainedAdRules(true)"));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void bannerSizesScaleWithDensity() {
		init("");
		// xxhdpi is a density of 3, so 320x53 becomes 960x159, 768x90 becomes 2304x270 and 300x250
		// becomes 900x750; the auto size picks the phone banner on this screen.
		assertEquals("960x159", aatkit.aatkitCreatePlacement("Phone", 0));
		assertEquals("2304x270", aatkit.aatkitCreatePlacement("Tablet", 1));
		assertEquals("900x750", aatkit.aatkitCreatePlacement("Rectangle", 2));
		assertEquals("960x159", aatkit.aatkitCreatePlacement("Auto", 10));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void autoBannerOnATabletIsTheWideOne() {
		init("");
		assertEquals("768x90", aatkit.aatkitCreatePlacement("Auto", 10));
	}
}

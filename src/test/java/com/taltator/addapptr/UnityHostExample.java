/*
 * Plays one session of the game against the bridge and prints each answer: sizes, reload results,
 * ad state, a native ad's fields, the version and the debug info. All placements are created and
 * reloaded before the main looper idles, because the SDK's answers are posted. The interstitial
 * and rewarded ads are shown only after that idle, and the activity's pause and resume then close
 * them before the native ad is read.
 */
package com.taltator.addapptr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part against the bridge, with Android played by Robolectric and
 * the SDKs by the stand-ins of stubs/. Run it with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void playTheGame() {
		// Sends Robolectric's captured log, including the messages to Unity, to standard out
		// between the printed lines.
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		AATKitActivity aatkit = AATKitActivity.instance();
		aatkit.aatkitSetDebugEnabled();
		// Caching is on here, so these rules are also stored in the shared preferences.
		aatkit.aatkitInitWithRulesCaching("AATKitGameObject", true, "Banner ADMOB ca-app-pub-1/banner\n"
				+ "Interstitial REVMOB Fullscreen:app1:plc1\n"
				+ "Rewarded VUNGLE RewardedVideo:app2:plc2\n"
				+ "Native ADMOB ca-app-pub-1/native-rw\n"
				+ "MultiSize HOUSE multi");
		System.out.println("Banner size: " + aatkit.aatkitCreatePlacement("Banner", 0));
		System.out.println("Interstitial size: " + aatkit.aatkitCreatePlacement("Interstitial", 3));
		System.out.println("Rewarded size: " + aatkit.aatkitCreatePlacement("Rewarded", 7));
		System.out.println("Native size: " + aatkit.aatkitCreatePlacement("Native", 5));
		System.out.println("MultiSize size: " + aatkit.aatkitCreatePlacement("MultiSize", 6));
		for (String placement : new String[]{"Banner", "Interstitial", "Rewarded", "Native", "MultiSize"}) {
			System.out.println("Reload " + placement + ": " + aatkit.aatkitReloadPlacement(placement));
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Has ad for Interstitial: " + aatkit.aatkitHasAdForPlacement("Interstitial"));
		System.out.println("Show Interstitial: " + aatkit.aatkitShowPlacement("Interstitial"));
		System.out.println("Show Rewarded: " + aatkit.aatkitShowPlacement("Rewarded"));
		shadowOf(Looper.getMainLooper()).idle();
		aatkit.aatkitOnPause();
		aatkit.aatkitOnResume();
		shadowOf(Looper.getMainLooper()).idle();

		// Read after the last idle, when the native load that the reload posted has finished.
		UnityNativeAd nativeAd = aatkit.aatkitGetNativeAd("Native");
		System.out.println("Native ad " + nativeAd.nativeAdId + ": " + nativeAd.title + " | " + nativeAd.description
				+ " | " + nativeAd.callToAction + " | " + nativeAd.advertiser + " | image " + nativeAd.imageURL
				+ " | icon " + nativeAd.iconURL + " | type " + nativeAd.adType + " | network " + nativeAd.adNetwork
				+ " | rating " + nativeAd.adRating.value + "/" + nativeAd.adRating.scale);
		aatkit.aatkitAttachNativeAd(nativeAd.nativeAdId);
		System.out.println("Native ad expired: " + aatkit.aatkitIsNativeAdExpired(nativeAd.nativeAdId));
		System.out.println(aatkit.aatkitGetVersion());
		System.out.println(aatkit.aatkitGetDebugInfo());
	}
}

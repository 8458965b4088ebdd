/*
 * Loads RevMob and Vungle fullscreen ads through the project's adapters, which the stub SDK picks
 * by the rule's network, and checks which ad ids and placement ids each adapter accepts. RevMob
 * ids read type:app:placement, and Vungle ids read app:placement with an optional RewardedVideo:
 * prefix. Where several placements load together, the messages are compared as sets, so the test
 * fixes only which reports arrive, not their order.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The RevMob and Vungle adapters, as the SDK loads them for a placement from its rule.
 */
public class FullscreenAdaptersTest extends UnityGameTestBase {
	@Test
	public void revMobFullscreenAndRewardedVideoPlay() {
		// Each RevMob placement has its own placement id, so the two can load side by side.
		init("Interstitial REVMOB Fullscreen:app1:plc1\nRewarded REVMOB RewardedVideo:app1:plc2");
		createAndReload(3, "Interstitial");
		createAndReload(7, "Rewarded");
		showAndReturnToTheGame("Interstitial");
		showAndReturnToTheGame("Rewarded");
		// Unloaded once dismissed, so its RevMob placement id is free again.
		aatkit.aatkitReloadPlacement("Interstitial");
		idle();
		assertEquals(Arrays.asList("ObtainedAdRules(true)", "OnHaveAd(Interstitial)", "OnHaveAd(Rewarded)",
				"OnPauseForAd(Interstitial)", "OnResumeAfterAd(Interstitial)",
				"OnPauseForAd(Rewarded)", "OnUserEarnedIncentive(Rewarded)", "OnResumeAfterAd(Rewarded)",
				"OnHaveAd(Interstitial)"), messages());
	}

	@Test
	public void revMobRefusesShortAndUnknownAdIdsAndAPlacementIdInUse() {
		init("Short REVMOB Fullscreen:app1\nOdd REVMOB Banner:app1:plc3\nFirst REVMOB Fullscreen:app1:plc3\n"
				+ "Second REVMOB RewardedVideo:app1:plc3");
		// Short lacks a placement id, Odd names a type the adapter does not take, and Second asks
		// for plc3 while First holds it.
		createAndReload(3, "Short", "Odd", "First", "Second");
		assertEquals(new HashSet<>(Arrays.asList("ObtainedAdRules(true)", "OnNoAd(Short)", "OnNoAd(Odd)",
				"OnHaveAd(First)", "OnNoAd(Second)")), new HashSet<>(messages()));
	}

	@Test
	public void vungleFullscreenPlaysAndOnlyTheRewardedOneEarnsTheIncentive() {
		init("Interstitial VUNGLE app2:plc2\nRewarded VUNGLE RewardedVideo:app2:plc2");
		createAndReload(3, "Interstitial");
		showAndReturnToTheGame("Interstitial");
		// The rewarded placement can reuse plc2 because the interstitial was shown and unloaded
		// first; loaded side by side, the second would get OnNoAd.
		createAndReload(7, "Rewarded");
		showAndReturnToTheGame("Rewarded");
		assertEquals(Arrays.asList("ObtainedAdRules(true)", "OnHaveAd(Interstitial)", "OnPauseForAd(Interstitial)",
				"OnResumeAfterAd(Interstitial)", "OnHaveAd(Rewarded)", "OnPauseForAd(Rewarded)",
				"OnUserEarnedIncentive(Rewarded)", "OnResumeAfterAd(Rewarded)"), messages());
	}

	@Test
	public void vungleRefusesAShortAdIdASecondPlacementAndAnotherAdId() {
		init("Short VUNGLE app2\nFirst VUNGLE app2:plc2\nSecond VUNGLE app2:plc2\nOther VUNGLE app3:plc3");
		createAndReload(3, "Short", "First", "Second");
		assertEquals(new HashSet<>(Arrays.asList("ObtainedAdRules(true)", "OnNoAd(Short)", "OnHaveAd(First)",
				"OnNoAd(Second)")), new HashSet<>(messages()));
		// Unloading the refused instance leaves the one in use its listeners.
		aatkit.aatkitReloadPlacement("Second");
		showAndReturnToTheGame("First");
		assertTrue(messages().contains("OnResumeAfterAd(First)"));
		// A placement with another app id is refused as well, and the SDK's last log line gives
		// the reason.
		createAndReload(3, "Other");
		assertEquals("OnNoAd(Other)", messages().get(messages().size() - 1));
		List<ShadowLog.LogItem> sdkLog = ShadowLog.getLogsForTag("AATKit");
		assertTrue(sdkLog.get(sdkLog.size() - 1).msg.endsWith("already initialized with different adId."));
	}
}

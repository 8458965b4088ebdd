/*
 * Loads and shows a RevMob interstitial or rewarded video, configured by an adId of the form
 * "<adType>:<appId>:<placementId>". load parses the id and rejects a placement id that another
 * instance already holds in the shared static set. It then initializes the SDK with the app id and
 * caches the ad. The cache listener reports success only after asking the SDK whether the
 * placement is really ready. show checks readiness again and displays the ad with a listener that
 * forwards clicks, show failures and rewards. unloadInternal releases the placement id so another
 * instance can claim it.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.HashSet;
import java.util.Set;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

public class RevMobFullscreen extends FullscreenAd {

    /**
     * Shared by all instances: a placement id is added only after load passes every check, and
     * removed in unloadInternal, so two live instances never cache the same placement.
     */
    private static Set<String> placementIdsInUse = new HashSet<>();

    private String placementId;

    /**
     * UNKNOWN marks an unrecognized format string; load stops before caching for it, and show
     * returns false for it.
     */
    private enum AdType {
        UNKNOWN,
        FULLSCREEN,
        REWARDED_VIDEO
    }

    /**
     * Set by load and null before it; both listeners and show branch on it.
     */
    private AdType adType;

    /**
     * The same show listener serves interstitials and rewarded videos, so the reward callback must
     * check adType itself.
     */
    private RmListener.ShowRewardedVideo createFullscreenListener() {
        return new RmListener.ShowRewardedVideo() {
            @Override
            public void onRmAdClicked() {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onRmAdDismissed() {
            }

            @Override
            public void onRmAdDisplayed() {
            }

            @Override
            public void onRmAdFailed(String msg) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(RevMobFullscreen.this, "Failed to show RevMob fullscreen: " + msg);
                }
                // Show failures end the ad through the dismissal path, not the load-failure path.
                fallbackNotifyListenerThatAdWasDismissed();
            }

            @Override
            public void onRmRewardedVideoCompleted() {
                if (adType == AdType.REWARDED_VIDEO) {
                    notifyListenerThatUserEarnedIncentive();
                }
            }
        };
    }

    private RmListener.Cache createLoadListener() {
        return new RmListener.Cache() {
            @Override
            public void onRmAdNotReceived(String reason) {
                notifyListenerThatAdFailedToLoad(reason);
            }

            @Override
            public void onRmAdReceived() {
                // The SDK's "received" callback is not trusted alone; readiness is confirmed per
                // ad type before reporting a load.
                if (adType == AdType.FULLSCREEN) {
                    if (Rm.isInterstitialLoaded(placementId)) {
                        notifyListenerThatAdWasLoaded();
                    } else {
                        notifyListenerThatAdFailedToLoad("Error in RevMob SDK.");
                    }
                } else if (adType == AdType.REWARDED_VIDEO) {
                    if (Rm.isRewardedVideoLoaded(placementId)) {
                        notifyListenerThatAdWasLoaded();
                    } else {
                        notifyListenerThatAdFailedToLoad("Error in RevMob SDK.");
                    }
                }
            }
        };
    }


    @Override
    public boolean load(Activity activity, String adId, BannerSize desiredBannerSize, TargetingInformation targetingInformation) {
        super.load(activity, adId, desiredBannerSize, targetingInformation);

        // Expected format: "<adType>:<appId>:<placementId>"
        String[] parameters = adId.split(":");
        if (parameters.length < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for RevMob config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.");
            return false;
        }
        // This check runs before the format is parsed, so a duplicate placement fails even when
        // the format is valid.
        if (placementIdsInUse.contains(parameters[2])) {
            notifyListenerThatAdFailedToLoad("The following RevMob placementId: " + parameters[2]
                    + "is already used on different placement.");
            return false;
        }
        // Matching is exact and case-sensitive, so "fullscreen" falls to UNKNOWN.
        switch (parameters[0]) {
            case "Fullscreen":
                adType = AdType.FULLSCREEN;
                break;
            case "RewardedVideo":
                adType = AdType.REWARDED_VIDEO;
                break;
            default:
                adType = AdType.UNKNOWN;
        }
        if (adType == AdType.UNKNOWN) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Wrong ad format provided for RevMob fullscreen. Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for RevMob fullscreen.");
            return false;
        }

        // The placement is registered only here, after all checks, so a failed load never claims
        // an id.
        Rm.init(activity, parameters[1]);
        placementId = parameters[2];
        placementIdsInUse.add(placementId);

        if (adType == AdType.FULLSCREEN) {
            Rm.cacheInterstitial(placementId, createLoadListener());
        } else if (adType == AdType.REWARDED_VIDEO) {
            Rm.cacheRewardedVideo(placementId, createLoadListener());
        }

        return true;
    }

    @Override
    public boolean show() {
        // Starts true and is cleared on every path that cannot display.
        boolean isLoaded = true;
        if (adType == AdType.FULLSCREEN) {
            if (Rm.isInterstitialLoaded(placementId)) {
                Rm.showInterstitial(getActivity(), placementId, createFullscreenListener());
                // Shown is reported right after the show call, because onRmAdDisplayed does
                // nothing.
                notifyListenerThatAdIsShown();
            } else {
                isLoaded = false;
            }
        } else if (adType == AdType.REWARDED_VIDEO) {
            if (Rm.isRewardedVideoLoaded(placementId)) {
                Rm.showRewardedVideo(getActivity(), placementId, createFullscreenListener());
                notifyListenerThatAdIsShown();
            } else {
                isLoaded = false;
            }
        } else {
            isLoaded = false;
        }
        return isLoaded;
    }

    @Override
    public void unloadInternal() {
        // The null guard makes a repeated unload harmless, and it also skips instances whose load
        // never set a placement.
        if (placementId != null) {
            placementIdsInUse.remove(placementId);
            placementId = null;
        }
    }

}

/*
 * Loads and shows a Vungle interstitial or rewarded ad through the VunglePub singleton. Static
 * state lets only one instance hold the SDK at a time (inUse) and binds the SDK to the first
 * appId/placement pair that initialized successfully (initializedId). load strips an optional
 * rewarded prefix, parses "<appId>:<placementId>" and claims inUse. It then either initializes the
 * SDK and loads in onSuccess, or loads directly. loadVungleAd replaces the SDK's event listeners
 * with one filtered on this instance's placement. show plays only when the SDK reports the
 * placement playable, and unloadInternal releases the claim only for the owning instance.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

public class VungleFullscreen extends FullscreenAd {
    /**
     * True from a successful claim in load until the owning instance unloads.
     */
    private static boolean inUse;
    /**
     * Set only in the init success callback to the whole id without its rewarded prefix, so any
     * later load must pass the identical app id and placement.
     */
    private static String initializedId;
    private String placementId;
    /**
     * Only the instance that set inUse may clear it, and Vungle's listeners, on unload.
     */
    private boolean thisInstanceInUse;
    private boolean isRewarded;
    /**
     * Keeps the load notification to a single report; both the immediate-playable path and the
     * availability callback set it. The unavailable branch leaves it false, so later updates can
     * still report a load.
     */
    private boolean notifiedAdLoaded;

    private VungleAdEventListener createListener() {
        return new VungleAdEventListener() {
            @Override
            public void onAdAvailabilityUpdate(final String placementId,
                                               final boolean isAdAvailable) {
                // The SDK listener receives events for every placement, so each callback filters
                // on this instance's placementId.
                if (!notifiedAdLoaded && placementId.equals(VungleFullscreen.this.placementId)) {
                    if (isAdAvailable) {
                        notifiedAdLoaded = true;
                        VungleFullscreen.this.notifyListenerThatAdWasLoaded();
                    } else {
                        VungleFullscreen.this.notifyListenerThatAdFailedToLoad("no ad available");
                    }
                }
            }

            @Override
            public void onAdEnd(final String placementId, final boolean wasSuccessfulView,
                                final boolean wasCallToActionClicked) {
                if (placementId.equals(VungleFullscreen.this.placementId)) {
                    if (wasCallToActionClicked) {
                        VungleFullscreen.this.notifyListenerThatAdWasClicked();
                    }
                    // The incentive requires both a rewarded config and a view the SDK counted as
                    // successful.
                    if (wasSuccessfulView && isRewarded) {
                        VungleFullscreen.this.notifyListenerThatUserEarnedIncentive();
                    }
                }
            }

            @Override
            public void onAdStart(final String placementId) {
                if (placementId.equals(VungleFullscreen.this.placementId)) {
                    // Unlike a direct show call, shown is reported from the SDK's start callback.
                    VungleFullscreen.this.notifyListenerThatAdIsShown();
                }
            }

            @Override
            public void onUnableToPlayAd(final String placementId, final String reason) {
                if (placementId.equals(VungleFullscreen.this.placementId)) {
                    // Playback failures reach the listener through the failed-to-load
                    // notification.
                    VungleFullscreen.this.notifyListenerThatAdFailedToLoad(reason);
                }
            }
        };
    }

    private void loadVungleAd(final String placementId) {
        // The placement is stored before the listener is installed, so the listener's filtering
        // already matches.
        VungleFullscreen.this.placementId = placementId;

        // unloadInternal pauses the SDK, so it is resumed here before loading again.
        VunglePub.getInstance().onResume();
        VunglePub.getInstance().clearAndSetEventListeners(createListener());

        // An ad that is already cached is reported at once without calling loadAd.
        if (VunglePub.getInstance().isAdPlayable(placementId)) {
            notifiedAdLoaded = true;
            notifyListenerThatAdWasLoaded();
        } else {
            VunglePub.getInstance().loadAd(placementId);
        }
    }

    public boolean load(Activity activity, String adId, BannerSize desiredBannerSize, TargetingInformation targetingInformation) {
        super.load(activity, adId, desiredBannerSize, targetingInformation);

        // REWARDED_VIDEO_TAG is removed before splitting, so the prefix never becomes part of the
        // app id.
        isRewarded = adId.startsWith(REWARDED_VIDEO_TAG);
        // Expected format: "<appId>:<placementId>"
        final String finalAdId = removeRewardedVideoPrefix(adId);
        final String[] parameters = finalAdId.split(":");
        // "123:P1" gives two parts and passes; "123" gives one and fails. Parts after the second
        // are ignored.
        if (2 > parameters.length) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for Vungle config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have two required parts");
            return false;
        }

        if (inUse) {
            notifyListenerThatAdFailedToLoad("Vungle fullscreen is already used on different placement.");
            return false;
        }

        // For example, after "a:p1" initialized, a load with "a:p2" fails here.
        if (initializedId != null && !finalAdId.equals(initializedId)) {
            notifyListenerThatAdFailedToLoad("Vungle fullscreen is already initialized with different adId.");
            return false;
        }

        // The claim is taken before the asynchronous init, so a second load during init is
        // rejected. A failed init leaves the claim held until unload.
        inUse = true;
        thisInstanceInUse = true;

        // If init fails, initializedId stays null and the next load retries init.
        if (initializedId == null) {
            VunglePub.getInstance().init(activity, parameters[0], new String[]{parameters[1]},
                    new VungleInitListener() {
                        @Override
                        public void onSuccess() {
                            initializedId = finalAdId;
                            loadVungleAd(parameters[1]);
                        }

                        @Override
                        public void onFailure(final Throwable throwable) {
                            notifyListenerThatAdFailedToLoad("Failed to initialize: " +
                                    throwable.getMessage());
                        }
                    });
        } else {
            loadVungleAd(parameters[1]);
        }

        return true;
    }

    @Override
    public void pause() {
        super.pause();

        VunglePub.getInstance().onPause();
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);

        VunglePub.getInstance().onResume();
    }

    public boolean show() {
        // The return value reports playability only, not whether playback later starts.
        boolean isLoaded = VunglePub.getInstance().isAdPlayable(placementId);
        if (isLoaded) {
            VunglePub.getInstance().playAd(placementId, VunglePub.getInstance().getGlobalAdConfig());
        }
        return isLoaded;
    }

    @Override
    protected void unloadInternal() {
        // Only the owner clears the static flag and the SDK listeners, so an instance rejected in
        // load cannot break the one in use.
        if (thisInstanceInUse) {
            inUse = false;
            thisInstanceInUse = false;

            VunglePub.getInstance().clearEventListeners();
            VunglePub.getInstance().onPause();
        }
    }
}

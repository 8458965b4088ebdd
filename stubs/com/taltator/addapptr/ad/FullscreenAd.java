package com.taltator.addapptr.ad;

import android.app.Activity;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.module.TargetingInformation;

/**
 * Stand-in for the ad mediation SDK: the base of its fullscreen adapters. An adapter reports to the
 * listener that the SDK set on it.
 */
public abstract class FullscreenAd {
    public static final String REWARDED_VIDEO_TAG = "RewardedVideo:";

    /**
     * What the SDK hears from the ad.
     */
    public interface Listener {
        void onAdLoaded(FullscreenAd ad);

        void onAdFailedToLoad(FullscreenAd ad, String reason);

        void onAdClicked(FullscreenAd ad);

        void onAdShown(FullscreenAd ad);

        void onUserEarnedIncentive(FullscreenAd ad);

        void onAdDismissed(FullscreenAd ad);
    }

    private Listener listener;
    private Activity activity;
    private boolean shown;
    private boolean dismissed;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean load(Activity activity, String adId, BannerSize desiredBannerSize, TargetingInformation targetingInformation) {
        this.activity = activity;
        return true;
    }

    public abstract boolean show();

    public void unload() {
        unloadInternal();
    }

    protected abstract void unloadInternal();

    public void pause() {
    }

    /**
     * The game's activity is back, so an ad that was shown and not reported dismissed is over.
     */
    public void resume(Activity activity) {
        this.activity = activity;
        if (shown) {
            fallbackNotifyListenerThatAdWasDismissed();
        }
    }

    protected Activity getActivity() {
        return activity;
    }

    protected String removeRewardedVideoPrefix(String adId) {
        return adId.startsWith(REWARDED_VIDEO_TAG) ? adId.substring(REWARDED_VIDEO_TAG.length()) : adId;
    }

    protected void notifyListenerThatAdWasLoaded() {
        listener.onAdLoaded(this);
    }

    protected void notifyListenerThatAdFailedToLoad(String reason) {
        listener.onAdFailedToLoad(this, reason);
    }

    protected void notifyListenerThatAdWasClicked() {
        listener.onAdClicked(this);
    }

    protected void notifyListenerThatAdIsShown() {
        shown = true;
        listener.onAdShown(this);
    }

    protected void notifyListenerThatUserEarnedIncentive() {
        listener.onUserEarnedIncentive(this);
    }

    protected void fallbackNotifyListenerThatAdWasDismissed() {
        if (!dismissed) {
            dismissed = true;
            listener.onAdDismissed(this);
        }
    }
}

package rm.com.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for RevMob's SDK, an ad service: it caches one plain ad a placement and kind in memory
 * and answers on the main looper, as the network would answer later.
 */
public class Rm {
    private static String appId;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();

    public static void init(Activity activity, String appId) {
        Rm.appId = appId;
    }

    public static void cacheInterstitial(String placementId, RmListener.Cache listener) {
        cache(interstitials, placementId, listener);
    }

    public static void cacheRewardedVideo(String placementId, RmListener.Cache listener) {
        cache(rewardedVideos, placementId, listener);
    }

    public static boolean isInterstitialLoaded(String placementId) {
        return interstitials.contains(placementId);
    }

    public static boolean isRewardedVideoLoaded(String placementId) {
        return rewardedVideos.contains(placementId);
    }

    public static void showInterstitial(Activity activity, String placementId, RmListener.ShowRewardedVideo listener) {
        show(interstitials, placementId, listener, false);
    }

    public static void showRewardedVideo(Activity activity, String placementId, RmListener.ShowRewardedVideo listener) {
        show(rewardedVideos, placementId, listener, true);
    }

    private static void cache(Set<String> loaded, String placementId, RmListener.Cache listener) {
        if (appId == null || appId.isEmpty()) {
            post(() -> listener.onRmAdNotReceived("RevMob was initialized without an app id."));
            return;
        }
        loaded.add(placementId);
        post(listener::onRmAdReceived);
    }

    /**
     * Unlike RevMob's SDK, which displays the ad and reports dismissal when the user closes it,
     * this stub shows nothing and reports display, reward and dismissal together in one posted
     * step.
     */
    private static void show(Set<String> loaded, String placementId, RmListener.ShowRewardedVideo listener, boolean rewarded) {
        if (!loaded.remove(placementId)) {
            post(() -> listener.onRmAdFailed("No ad loaded for placement " + placementId + "."));
            return;
        }
        post(() -> {
            listener.onRmAdDisplayed();
            if (rewarded) {
                listener.onRmRewardedVideoCompleted();
            }
            listener.onRmAdDismissed();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

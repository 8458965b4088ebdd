package rm.com.android.sdk;

/**
 * Stand-in for RevMob's SDK: the listeners of its caching and showing calls.
 */
public interface RmListener {
    interface Cache {
        void onRmAdReceived();

        void onRmAdNotReceived(String reason);
    }

    interface ShowRewardedVideo {
        void onRmAdClicked();

        void onRmAdDismissed();

        void onRmAdDisplayed();

        void onRmAdFailed(String msg);

        void onRmRewardedVideoCompleted();
    }
}

/*
 * Unlike the real SDK, which fetches its rules from its server, this one takes rules only from the
 * init text or, with caching on, the copy in shared preferences.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.ad.NativeAdData;
import com.taltator.addapptr.ad.VASTAdData;
import com.taltator.addapptr.ad.fullscreens.RevMobFullscreen;
import com.taltator.addapptr.ad.fullscreens.VungleFullscreen;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Stand-in for the ad mediation SDK, an ad service. It keeps everything in memory: placements load
 * from the rules given at init (one a line, "placement NETWORK adId"), RevMob and Vungle fullscreens
 * through the project's adapters, every other network as a plain test ad. Every Delegate callback is
 * posted to the main looper, as an answer from the network would come later.
 */
public class AATKit {
    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitShowingEmpty(int placementId);

        void aatkitUserEarnedIncentive(int placementId);

        void aatkitObtainedAdRules(boolean fromTheServer);

        void aatkitUnknownBundleId();

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerView);

        void aatkitHaveVASTAd(int placementId, VASTAdData data);
    }

    private static final String TAG = "AATKit";
    /**
     * A fixed value, whereas the real SDK reports its own version.
     */
    private static final String VERSION = "1.0-stand-in";
    private static final String RULES_KEY = "rules";
    private static final int DEFAULT_AUTORELOAD_SECONDS = 30;
    private static final long NATIVE_AD_LIFETIME_MILLIS = 60 * 60 * 1000;
    private static final int NATIVE_FREQUENCY_CAP = 3;
    private static final int PROMO_ID = -1;

    private static boolean initialized;
    private static AATKitConfiguration configuration;
    private static Activity activity;
    private static Handler handler;
    private static final List<Rule> rules = new ArrayList<>();
    private static final Map<Integer, Placement> placements = new LinkedHashMap<>();
    private static int nextPlacementId;
    private static final Set<AdNetwork> disabledNetworks = EnumSet.noneOf(AdNetwork.class);
    private static final Set<AdNetwork> keywordTargetingNetworks = EnumSet.noneOf(AdNetwork.class);
    private static Map<String, List<String>> targetingInfo;
    private static boolean promoEnabled;
    private static boolean debugScreenEnabled;

    private static final class Rule {
        final String placementName;
        final AdNetwork network;
        final String adId;

        Rule(String placementName, AdNetwork network, String adId) {
            this.placementName = placementName;
            this.network = network;
            this.adId = adId;
        }

        @Override
        public String toString() {
            return placementName + " " + network + " " + adId;
        }
    }

    private static final class Placement implements FullscreenAd.Listener {
        final int id;
        final String name;
        final PlacementSize size;
        final boolean rewarded;
        /** The view that Delegate users place; banner sizes only. */
        final FrameLayout view;
        final Queue<NativeAdData> nativeAds = new ArrayDeque<>();
        int contentGravity = Gravity.CENTER;
        boolean adReady;
        FullscreenAd ad;
        int loadingNativeAds;
        int nativeAdsHandedOut;
        int adSpaces;
        Runnable autoReload;
        Map<String, List<String>> targetingInfo;

        Placement(int id, String name, PlacementSize size, boolean rewarded) {
            this.id = id;
            this.name = name;
            this.size = size;
            this.rewarded = rewarded;
            view = isBanner() && size != PlacementSize.MultiSizeBanner ? new FrameLayout(activity) : null;
        }

        boolean isBanner() {
            return size != PlacementSize.Fullscreen && size != PlacementSize.Native;
        }

        // Reports of an ad that was replaced or unloaded are dropped.
        @Override
        public void onAdLoaded(FullscreenAd ad) {
            if (ad == this.ad) {
                adReady = true;
                post(() -> delegate().aatkitHaveAd(id));
            }
        }

        @Override
        public void onAdFailedToLoad(FullscreenAd ad, String reason) {
            if (ad == this.ad) {
                Log.w(TAG, name + ": no ad, " + reason);
                adReady = false;
                post(() -> delegate().aatkitNoAd(id));
            }
        }

        @Override
        public void onAdClicked(FullscreenAd ad) {
            Log.i(TAG, name + ": ad clicked");
        }

        @Override
        public void onAdShown(FullscreenAd ad) {
            post(() -> delegate().aatkitPauseForAd(id));
        }

        @Override
        public void onUserEarnedIncentive(FullscreenAd ad) {
            post(() -> delegate().aatkitUserEarnedIncentive(id));
        }

        @Override
        public void onAdDismissed(FullscreenAd ad) {
            if (ad == this.ad) {
                ad.unload();
                this.ad = null;
                post(() -> delegate().aatkitResumeAfterAd(id));
            }
        }
    }

    /**
     * The stand-in's own fullscreen test ad, shown at once; a rewarded one earns the incentive.
     */
    private static final class TestFullscreenAd extends FullscreenAd {
        private final boolean rewarded;

        TestFullscreenAd(boolean rewarded) {
            this.rewarded = rewarded;
        }

        @Override
        public boolean load(Activity activity, String adId, BannerSize desiredBannerSize, TargetingInformation targetingInformation) {
            super.load(activity, adId, desiredBannerSize, targetingInformation);
            notifyListenerThatAdWasLoaded();
            return true;
        }

        @Override
        public boolean show() {
            notifyListenerThatAdIsShown();
            if (rewarded) {
                notifyListenerThatUserEarnedIncentive();
            }
            return true;
        }

        @Override
        protected void unloadInternal() {
        }
    }

    public static void init(AATKitConfiguration config) {
        configuration = config;
        handler = new Handler(Looper.getMainLooper());
        String text = config.initialRules;
        if (config.shouldCacheRules) {
            SharedPreferences preferences = config.application.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            if (text == null || text.trim().isEmpty()) {
                text = preferences.getString(RULES_KEY, "");
            } else {
                preferences.edit().putString(RULES_KEY, text).apply();
            }
        }
        rules.clear();
        for (String line : (text == null ? "" : text).split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 3) {
                rules.add(new Rule(parts[0], AdNetwork.valueOf(parts[1]), parts[2]));
            }
        }
        placements.put(PROMO_ID, new Placement(PROMO_ID, "Promo", PlacementSize.Fullscreen, false));
        initialized = true;
        // Here any parsed rule or a test-mode account counts as rules from the server, and having
        // neither counts as an unknown bundle id; the real SDK learns both from its server.
        final boolean obtained = !rules.isEmpty() || config.testModeAccountId != null;
        post(() -> {
            if (!obtained) {
                delegate().aatkitUnknownBundleId();
            }
            delegate().aatkitObtainedAdRules(obtained);
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void onActivityResume(Activity activity) {
        AATKit.activity = activity;
        for (Placement placement : placements.values()) {
            if (placement.ad != null) {
                placement.ad.resume(activity);
            }
        }
    }

    public static void onActivityPause(Activity activity) {
        AATKit.activity = activity;
        for (Placement placement : placements.values()) {
            if (placement.ad != null) {
                placement.ad.pause();
            }
        }
    }

    public static void destroy() {
        for (Placement placement : placements.values()) {
            stopPlacementAutoReload(placement.id);
            if (placement.ad != null) {
                placement.ad.unload();
            }
        }
        placements.clear();
        initialized = false;
    }

    public static int createPlacement(String name, PlacementSize size) {
        return addPlacement(new Placement(nextPlacementId++, name, size, false));
    }

    public static int createRewardedVideoPlacement(String name) {
        return addPlacement(new Placement(nextPlacementId++, name, PlacementSize.Fullscreen, true));
    }

    private static int addPlacement(Placement placement) {
        placements.put(placement.id, placement);
        return placement.id;
    }

    public static View getPlacementView(int placementId) {
        return placements.get(placementId).view;
    }

    public static boolean reloadPlacement(int placementId) {
        return reloadPlacement(placementId, false);
    }

    public static boolean reloadPlacement(int placementId, boolean force) {
        Placement placement = placements.get(placementId);
        if (hasAd(placement) && !force) {
            return false;
        }
        load(placement, ruleFor(placement));
        return true;
    }

    public static boolean hasAdForPlacement(int placementId) {
        return hasAd(placements.get(placementId));
    }

    public static boolean showPlacement(int placementId) {
        return show(placements.get(placementId));
    }

    public static void startPlacementAutoReload(int placementId) {
        startPlacementAutoReload(placementId, DEFAULT_AUTORELOAD_SECONDS);
    }

    public static void startPlacementAutoReload(int placementId, final int seconds) {
        final Placement placement = placements.get(placementId);
        stopPlacementAutoReload(placementId);
        placement.autoReload = new Runnable() {
            @Override
            public void run() {
                reloadPlacement(placement.id, placement.isBanner());
                handler.postDelayed(this, seconds * 1000L);
            }
        };
        placement.autoReload.run();
    }

    public static void stopPlacementAutoReload(int placementId) {
        Placement placement = placements.get(placementId);
        if (placement.autoReload != null) {
            handler.removeCallbacks(placement.autoReload);
            placement.autoReload = null;
        }
    }

    public static void setPlacementContentGravity(int placementId, int gravity) {
        Placement placement = placements.get(placementId);
        placement.contentGravity = gravity;
        if (placement.view != null && placement.view.getChildCount() > 0) {
            View ad = placement.view.getChildAt(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
            params.gravity = gravity;
            ad.setLayoutParams(params);
        }
    }

    public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        if (enabled) {
            disabledNetworks.remove(network);
        } else {
            disabledNetworks.add(network);
        }
    }

    public static boolean isNetworkEnabled(AdNetwork network) {
        return !disabledNetworks.contains(network);
    }

    public static void addAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordTargetingNetworks.add(network);
    }

    public static void removeAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordTargetingNetworks.remove(network);
    }

    public static void setTargetingInfo(Map<String, List<String>> info) {
        targetingInfo = info;
    }

    public static void setTargetingInfo(int placementId, Map<String, List<String>> info) {
        placements.get(placementId).targetingInfo = info;
    }

    public static void enablePromo() {
        promoEnabled = true;
    }

    public static void disablePromo() {
        promoEnabled = false;
    }

    public static void preparePromo() {
        if (promoEnabled) {
            load(placements.get(PROMO_ID), new Rule("Promo", AdNetwork.HOUSE, "promo"));
        }
    }

    public static boolean showPromo(boolean force) {
        return (promoEnabled || force) && show(placements.get(PROMO_ID));
    }

    public static NativeAdData getNativeAd(int placementId) {
        Placement placement = placements.get(placementId);
        NativeAdData nativeAd = placement.nativeAds.poll();
        if (nativeAd != null) {
            placement.nativeAdsHandedOut++;
        }
        return nativeAd;
    }

    public static boolean isNativeAdReady(NativeAdData nativeAd) {
        return !isNativeAdExpired(nativeAd);
    }

    public static boolean isNativeAdExpired(NativeAdData nativeAd) {
        return SystemClock.elapsedRealtime() - nativeAd.loadedAt > NATIVE_AD_LIFETIME_MILLIS;
    }

    public static String getNativeAdTitle(NativeAdData nativeAd) {
        return nativeAd.title;
    }

    public static String getNativeAdDescription(NativeAdData nativeAd) {
        return nativeAd.description;
    }

    public static String getNativeAdImageUrl(NativeAdData nativeAd) {
        return nativeAd.imageUrl;
    }

    public static String getNativeAdIconUrl(NativeAdData nativeAd) {
        return nativeAd.iconUrl;
    }

    public static String getNativeAdCallToAction(NativeAdData nativeAd) {
        return nativeAd.callToAction;
    }

    public static String getNativeAdAdvertiser(NativeAdData nativeAd) {
        return nativeAd.advertiser;
    }

    public static NativeAdData.Rating getNativeAdRating(NativeAdData nativeAd) {
        return nativeAd.rating;
    }

    public static NativeAd.Type getNativeAdType(NativeAdData nativeAd) {
        return nativeAd.type;
    }

    public static AdNetwork getNativeAdNetwork(NativeAdData nativeAd) {
        return nativeAd.network;
    }

    public static View getNativeAdBrandingLogo(NativeAdData nativeAd) {
        return nativeAd.brandingLogo;
    }

    public static void attachNativeAdToLayout(NativeAdData nativeAd, ViewGroup layout) {
        nativeAd.layout = layout;
    }

    public static void detachNativeAdFromLayout(NativeAdData nativeAd) {
        nativeAd.layout = null;
    }

    public static int currentlyLoadingNativeAdsOnPlacement(int placementId) {
        return placements.get(placementId).loadingNativeAds;
    }

    public static boolean isFrequencyCapReachedForNativePlacement(int placementId) {
        return placements.get(placementId).nativeAdsHandedOut >= NATIVE_FREQUENCY_CAP;
    }

    public static void reportAdSpaceForNativePlacement(int placementId) {
        placements.get(placementId).adSpaces++;
    }

    /**
     * Only sets the flag that getDebugInfo reports; unlike the real SDK, no debug screen appears
     * when the device is shaken.
     */
    public static void enableDebugScreen() {
        debugScreenEnabled = true;
    }

    public static void disableDebugScreen() {
        debugScreenEnabled = false;
    }

    public static String getDebugInfo() {
        StringBuilder info = new StringBuilder("AATKit " + VERSION + "\nPlugins: " + PluginVersioningTool.getPluginInformation() + "\n");
        if (configuration != null && configuration.testModeAccountId != null) {
            info.append("Test mode, account ").append(configuration.testModeAccountId).append('\n');
        }
        for (Rule rule : rules) {
            info.append("Rule: ").append(rule).append('\n');
        }
        for (Placement placement : placements.values()) {
            info.append("Placement ").append(placement.name).append(": ").append(placement.size)
                    .append(placement.rewarded ? " rewarded" : "")
                    .append(", ad ready: ").append(hasAd(placement))
                    .append(", autoreload: ").append(placement.autoReload != null)
                    .append(", ad spaces: ").append(placement.adSpaces)
                    .append(", targeting info: ").append(placement.targetingInfo).append('\n');
        }
        info.append("Disabled networks: ").append(disabledNetworks)
                .append("\nKeyword targeting networks: ").append(keywordTargetingNetworks)
                .append("\nTargeting info: ").append(targetingInfo)
                .append("\nDebug screen: ").append(debugScreenEnabled ? "on" : "off");
        return info.toString();
    }

    private static Delegate delegate() {
        return configuration.delegate;
    }

    private static void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static boolean hasAd(Placement placement) {
        return placement.size == PlacementSize.Native ? !placement.nativeAds.isEmpty() : placement.adReady;
    }

    private static boolean show(Placement placement) {
        if (!placement.adReady || placement.ad == null || !placement.ad.show()) {
            return false;
        }
        placement.adReady = false;
        return true;
    }

    /**
     * The placement's first rule whose network is enabled; in test mode a HOUSE test ad when none
     * is.
     */
    private static Rule ruleFor(Placement placement) {
        for (Rule rule : rules) {
            if (rule.placementName.equals(placement.name) && isNetworkEnabled(rule.network)) {
                return rule;
            }
        }
        return configuration.testModeAccountId != null ? new Rule(placement.name, AdNetwork.HOUSE, "test") : null;
    }

    private static void load(final Placement placement, Rule rule) {
        if (rule == null) {
            post(() -> delegate().aatkitNoAd(placement.id));
            return;
        }
        if (rule.network == AdNetwork.EMPTY) {
            post(() -> delegate().aatkitShowingEmpty(placement.id));
            return;
        }
        switch (placement.size) {
            case Fullscreen:
                if (placement.ad != null) {
                    placement.ad.unload();
                }
                placement.adReady = false;
                placement.ad = rule.network == AdNetwork.REVMOB ? new RevMobFullscreen()
                        : rule.network == AdNetwork.VUNGLE ? new VungleFullscreen() : new TestFullscreenAd(placement.rewarded);
                placement.ad.setListener(placement);
                placement.ad.load(activity, rule.adId, null, targetingFor(placement, rule.network));
                break;
            case Native:
                placement.loadingNativeAds++;
                final NativeAdData nativeAd = testNativeAd(placement, rule);
                post(() -> {
                    placement.loadingNativeAds--;
                    placement.nativeAds.add(nativeAd);
                    delegate().aatkitHaveAd(placement.id);
                });
                break;
            case MultiSizeBanner:
                final BannerPlacementLayout layout = new BannerPlacementLayout(activity);
                layout.addView(testBanner(placement));
                post(() -> {
                    placement.adReady = true;
                    delegate().aatkitHaveAdForPlacementWithBannerView(placement.id, layout);
                });
                break;
            default:
                final View banner = testBanner(placement);
                post(() -> {
                    placement.view.removeAllViews();
                    placement.view.addView(banner);
                    placement.adReady = true;
                    delegate().aatkitHaveAd(placement.id);
                });
        }
    }

    private static TargetingInformation targetingFor(Placement placement, AdNetwork network) {
        Map<String, List<String>> info = placement.targetingInfo != null ? placement.targetingInfo : targetingInfo;
        return keywordTargetingNetworks.contains(network) && info != null ? new TargetingInformation(info) : null;
    }

    private static View testBanner(Placement placement) {
        float density = activity.getResources().getDisplayMetrics().density;
        View banner = new View(activity);
        banner.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        banner.setLayoutParams(new FrameLayout.LayoutParams(Math.round(placement.size.width * density),
                Math.round(placement.size.height * density), placement.contentGravity));
        return banner;
    }

    /**
     * A test native ad made from its rule: an optional "TYPE:" prefix of the ad id gives its type,
     * and the image and icon URLs end with the ad id.
     */
    private static NativeAdData testNativeAd(Placement placement, Rule rule) {
        NativeAd.Type type = NativeAd.Type.APP_INSTALL;
        for (NativeAd.Type each : NativeAd.Type.values()) {
            if (rule.adId.startsWith(each + ":")) {
                type = each;
            }
        }
        TextView brandingLogo = null;
        if (rule.network != AdNetwork.HOUSE) {
            brandingLogo = new TextView(activity);
            brandingLogo.setText(rule.network.name());
            brandingLogo.setTextColor(Color.WHITE);
            brandingLogo.setBackgroundColor(Color.DKGRAY);
        }
        return new NativeAdData(rule.network, type, placement.name + " test ad",
                "A test native ad of " + rule.network + " for " + placement.name,
                "test://image/" + rule.adId, "test://icon/" + rule.adId, "Open " + placement.name,
                rule.network + " test advertiser",
                type == NativeAd.Type.APP_INSTALL ? new NativeAdData.Rating(4.5f, 5f) : null, brandingLogo);
    }
}

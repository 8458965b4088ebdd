package com.vungle.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Vungle's SDK, an ad service: it loads one plain ad for each placement given at init
 * and plays it to its end, answering init and loads on the main looper.
 */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final Set<String> placementIds = new HashSet<>();
    private final Set<String> playable = new HashSet<>();
    private final List<VungleAdEventListener> listeners = new ArrayList<>();
    private final AdConfig globalAdConfig = new AdConfig();

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Activity activity, String appId, String[] placementIds, final VungleInitListener listener) {
        if (appId.isEmpty()) {
            post(() -> listener.onFailure(new IllegalArgumentException("Empty app id.")));
            return;
        }
        this.placementIds.addAll(Arrays.asList(placementIds));
        post(listener::onSuccess);
    }

    public void loadAd(final String placementId) {
        final boolean available = placementIds.contains(placementId);
        if (available) {
            playable.add(placementId);
        }
        post(() -> {
            for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                listener.onAdAvailabilityUpdate(placementId, available);
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    /**
     * Unlike Vungle's SDK, which plays the ad full screen and reports its start and end as they
     * happen, this stub shows nothing, ignores adConfig and calls onAdStart then onAdEnd at once
     * on the caller's thread.
     */
    public void playAd(String placementId, AdConfig adConfig) {
        boolean played = playable.remove(placementId);
        for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
            if (played) {
                listener.onAdStart(placementId);
                listener.onAdEnd(placementId, true, false);
            } else {
                listener.onUnableToPlayAd(placementId, "No ad playable.");
            }
        }
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

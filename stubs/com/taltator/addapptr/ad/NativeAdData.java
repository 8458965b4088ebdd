/*
 * Holds one native ad's fields exactly as the constructor gets them, unchecked; loadedAt takes the
 * elapsed-realtime clock at construction, and layout is the only field that can change.
 */
package com.taltator.addapptr.ad;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.addapptr.AdNetwork;

/**
 * Stand-in for the ad mediation SDK: one loaded native ad.
 */
public class NativeAdData {
    public static class Rating {
        private final float value;
        private final float scale;

        public Rating(float value, float scale) {
            this.value = value;
            this.scale = scale;
        }

        public float getValue() {
            return value;
        }

        public float getScale() {
            return scale;
        }
    }

    public final AdNetwork network;
    public final NativeAd.Type type;
    public final String title;
    public final String description;
    public final String imageUrl;
    public final String iconUrl;
    public final String callToAction;
    public final String advertiser;
    public final Rating rating;
    public final View brandingLogo;
    public final long loadedAt = SystemClock.elapsedRealtime();
    /** The layout the ad is attached to, or null. */
    public ViewGroup layout;

    public NativeAdData(AdNetwork network, NativeAd.Type type, String title, String description, String imageUrl,
                        String iconUrl, String callToAction, String advertiser, Rating rating, View brandingLogo) {
        this.network = network;
        this.type = type;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.rating = rating;
        this.brandingLogo = brandingLogo;
    }
}

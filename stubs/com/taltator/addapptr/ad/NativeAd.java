package com.taltator.addapptr.ad;

/**
 * Stand-in for the ad mediation SDK: the kinds of native ad.
 */
public interface NativeAd {
    enum Type {
        APP_INSTALL, CONTENT, OTHER, UNKNOWN, VIDEO
    }
}

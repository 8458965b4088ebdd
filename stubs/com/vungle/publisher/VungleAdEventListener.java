package com.vungle.publisher;

/**
 * Stand-in for Vungle's SDK, an ad service: what it reports of every placement's ads.
 */
public interface VungleAdEventListener {
    void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable);

    void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart(String placementId);

    void onUnableToPlayAd(String placementId, String reason);
}

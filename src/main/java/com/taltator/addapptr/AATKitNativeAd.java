/*
 * Keeps one native ad's SDK data; the view stays null until the bridge sets it.
 */
package com.taltator.addapptr;

import android.view.ViewGroup;

import com.taltator.addapptr.ad.NativeAdData;

/**
 * A native ad handed to Unity: the SDK's data, and the container the bridge attached it to, if any.
 */
class AATKitNativeAd {
	NativeAdData data;
	ViewGroup view;

	AATKitNativeAd(NativeAdData data) {
		this.data = data;
	}
}

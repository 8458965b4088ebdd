/*
 * Carries one native ad to Unity as public fields: its texts, image and icon URLs, type and
 * network codes, and a rating of value and scale.
 */
package com.taltator.addapptr;

/**
 * What the bridge returns to Unity for a native ad. Unity reads the public fields.
 */
public class UnityNativeAd {
	public static class AdRating {
		public float value;
		public float scale;
	}

	public String nativeAdId;
	public String title;
	public String description;
	public String imageURL;
	public String iconURL;
	public String callToAction;
	public String advertiser;
	public int adType;
	/**
	 * -1 is no network code, and stays for networks that the bridge does not list.
	 */
	public int adNetwork = -1;
	/**
	 * Built with the object, so it exists before the bridge fills it in.
	 */
	public AdRating adRating = new AdRating();

	public UnityNativeAd(String nativeAdId) {
		this.nativeAdId = nativeAdId;
	}
}

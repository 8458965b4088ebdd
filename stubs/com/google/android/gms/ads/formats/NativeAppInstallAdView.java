/*
 * A bare FrameLayout here; Google's class also has setters for the ad's headline, image and other
 * asset views.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google's ad SDK: the container its native ads are attached to.
 */
public class NativeAppInstallAdView extends FrameLayout {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }
}

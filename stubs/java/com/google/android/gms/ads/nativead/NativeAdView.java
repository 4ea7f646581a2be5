/*
 * Stand-in for the Google AdMob ad service (not served by a registry here): only the members this
 * app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public View headlineView;
    public NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only stored, unlike the real view, which registers the ad for clicks and impressions.
        this.nativeAd = nativeAd;
    }
}

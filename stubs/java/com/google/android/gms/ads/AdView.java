/*
 * Stand-in for the Google AdMob ad service (not served by a registry here): only the members this
 * app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner: an empty view that reports loaded.
 */
public class AdView extends FrameLayout {
    public String adUnitId;
    public AdSize adSize;
    public AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The listener is read when the posted report runs, so one set after loadAd still hears
        // it; the request, unit id and size are ignored.
        AdRequest.answer(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }
}

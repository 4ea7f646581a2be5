/*
 * Stand-in for the Facebook Audience Network ad service (not served by a registry here): only the
 * members this app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner: an empty view that reports loaded.
 */
public class AdView extends FrameLayout implements Ad {
    /**
     * Placement id and size are ignored, while the real banner requests an ad for them.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public LoadAd.Config buildLoadAdConfig() {
        return new LoadAd.Config();
    }

    public void loadAd(LoadAd.Config config) {
        LoadAd.report(this, config.listener);
    }
}

/*
 * Stand-in for the Facebook Audience Network ad service (not served by a registry here): only the
 * members this app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad: show() counts as shown and reports it dismissed at once.
 */
public class InterstitialAd extends LoadAd {
    public InterstitialAdListener listener;
    public int shown;

    public InterstitialAd(Context context, String placementId) {
    }

    @Override
    public void loadAd(Config config) {
        // The config accepts any AdListener, so a listener that is not an InterstitialAdListener
        // fails this cast; the real builder is typed for InterstitialAdListener.
        listener = (InterstitialAdListener) config.listener;
        super.loadAd(config);
    }

    /**
     * Counts and reports even when no load ran, and always returns true.
     */
    public boolean show() {
        shown++;
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}

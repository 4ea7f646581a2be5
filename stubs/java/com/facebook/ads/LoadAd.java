/*
 * Stand-in for the Facebook Audience Network ad service (not served by a registry here): only the
 * members this app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What every ad of the stand-in shares: a load that reports success on the main thread, and the
 * config builder that carries the listener.
 */
public abstract class LoadAd implements Ad {
    public boolean loaded;

    public Config buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(Config config) {
        // The ad counts as loaded at once, before the posted onAdLoaded runs, and never fails; the
        // real ad loads only after fetching.
        loaded = true;
        report(this, config.listener);
    }

    /**
     * Tells the listener, on the main thread, that the ad loaded.
     */
    public static void report(Ad ad, AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ad));
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public static class Config {
        public AdListener listener;

        public Config withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Config build() {
            return this;
        }
    }
}

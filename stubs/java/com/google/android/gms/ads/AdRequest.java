/*
 * Stand-in for the Google AdMob ad service (not served by a registry here): only the members this
 * app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    /**
     * Runs a load's success report on the main thread, as the service answers.
     */
    public static void answer(Runnable loaded) {
        // The report runs later on the main thread, never inside the load call itself.
        new Handler(Looper.getMainLooper()).post(loaded);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

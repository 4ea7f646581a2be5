/*
 * Stand-in for the Google AdMob ad service (not served by a registry here): only the members this
 * app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * A full-screen ad: show() only counts it as shown.
 */
public class InterstitialAd {
    public int shown;

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        // Always answers with a fresh ad, never a failure.
        AdRequest.answer(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void show(Activity activity) {
        // Only counts; the real ad opens full screen over the activity.
        shown++;
    }
}

/*
 * Stand-in for the Facebook Audience Network ad service (not served by a registry here): only the
 * members this app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

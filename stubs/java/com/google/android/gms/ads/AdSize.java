/*
 * Stand-in for the Google AdMob ad service (not served by a registry here): only the members this
 * app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * The only size here; the real AdSize has many.
     */
    public static final AdSize BANNER = new AdSize();
}

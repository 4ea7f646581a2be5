/*
 * Stand-in for the Facebook Audience Network ad service (not served by a registry here): only the
 * members this app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.facebook.ads;

public enum AdSize {
    /**
     * The only size here; the real AdSize offers several.
     */
    BANNER_HEIGHT_50
}

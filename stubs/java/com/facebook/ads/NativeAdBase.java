/*
 * Stand-in for the Facebook Audience Network ad service (not served by a registry here): only the
 * members this app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase extends LoadAd {
    public View.OnTouchListener touchListener;
    public View registeredView;

    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

        public static void tagView(View view, NativeComponentTag tag) {
            if (view != null) {
                view.setTag(tag);
            }
        }
    }

    public void unregisterView() {
        registeredView = null;
    }

    public void destroy() {
        unregisterView();
        loaded = false;
    }

    /**
     * Always false here, while the real ad reports true once it has expired.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        // Stored but never used here.
        this.touchListener = touchListener;
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }
}

/*
 * Stand-in for the Facebook Audience Network ad service (not served by a registry here): only the
 * members this app calls. Nothing is fetched; a load reports a loaded ad with empty texts.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
    }

    /**
     * Only the view is kept; media view, icon and clickable views are ignored, so no clicks or
     * impressions are wired as the real ad does.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView icon,
                                           List<View> clickableViews) {
        registeredView = view;
    }
}

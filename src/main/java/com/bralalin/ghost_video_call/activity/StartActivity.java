/*
 * Runs the start screen that leads into MainActivity and shows ads around it. onCreate loads ads,
 * may request one native ad with this activity as its listener, and builds the exit dialog up
 * front so a back press can show it. The Start button runs a permission check: on Android 6.0 and
 * later, any of the three permissions not yet granted are requested with request code 10, and the
 * flow continues once all are held or the first result is granted. Earlier versions go straight
 * on. The move to MainActivity happens only after checkNetworkAndAlert returns true.
 */
package com.bralalin.ghost_video_call.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.bralalin.ghost_video_call.R;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import unnamed.MainActivity2;
import androidx.core.app.ActivityCompat;
import unnamed.PrefsHelper;

public class StartActivity extends MainActivity2 implements NativeAdListener {

    /**
     * Runtime permissions checked one by one in requestMissingPermissions; the
     * onRequestPermissionsResult parameter of the same name hides this field inside that method.
     */
    public String[] permissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    /**
     * Created once by showExitDialog during onCreate; onBackPressed and the dialog's own buttons
     * rely on it already being set.
     */
    public AlertDialog exitDialog;
    /**
     * The one ad whose load callback onAdLoaded acts on; callbacks for any other Ad are ignored.
     */
    public NativeAd nativeAd2;
    /**
     * Set only by loadFacebookNativeAd, so it stays null when "isfbEnable" is not 1, and
     * onAdLoaded then returns early.
     */
    public NativeAdLayout nativeAdContainer;
    public LinearLayout adChoicesContainer;
    /**
     * Assigned in bindNativeAd each time an ad is bound.
     */
    public MediaView adMediaView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        loadAds();
        
        LinearLayout lay = (LinearLayout) findViewById(R.id.adLayout1);
        loadAdmobBanner((FrameLayout) findViewById(R.id.adMobView1), lay);
        
        // The default of 1 means a missing preference counts as enabled.
        if (PrefsHelper.getInt(StartActivity.this, "isfbEnable", 1) == 1) {
            loadFacebookNativeAd();
        }
        
        // Built here rather than on back press so its native ad can start loading early and
        // onBackPressed never meets a null dialog.
        showExitDialog();
        
        findViewById(R.id.btnStart).setOnClickListener(view -> handleStartClick(StartActivity.this));
        findViewById(R.id.btnShare).setOnClickListener(view -> shareApp());
        findViewById(R.id.btnRate).setOnClickListener(view -> rateApp(getApplicationContext()));
    }

    public final void checkAndRequestPermissions() {
        // Runtime permission requests exist only from API 23; older versions grant permissions at
        // install, so the flow goes on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions();
        } else {
            goToMainActivity();
        }
    }

    public final void requestMissingPermissions() {
        List<String> mustToAcceptPermissions = new ArrayList<>();
        
        // Collects only the missing permissions; for example, with CAMERA granted and both storage
        // permissions not, the request holds two entries.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) 
                    != PackageManager.PERMISSION_GRANTED) {
                mustToAcceptPermissions.add(permission);
            }
        }
        
        // An empty list means everything is already granted, so the system dialog is skipped.
        if (!mustToAcceptPermissions.isEmpty()) {
            String[] permissionArray = new String[mustToAcceptPermissions.size()];
            permissionArray = mustToAcceptPermissions.toArray(permissionArray);
            // The code 10 must match the case in onRequestPermissionsResult, or the result is
            // never acted on.
            ActivityCompat.requestPermissions(this, permissionArray, 10);
        } else {
            goToMainActivity();
        }
    }

    public final void showExitDialog() {
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // Non-cancelable, so the dialog closes only through its tvPositive and tvNegative buttons.
        adBuilder.setCancelable(false);
        
        View adDialog = inflater.inflate(R.layout.dialog_exit, null);
        adBuilder.setView(adDialog);
        
        // Like "isfbEnable", this flag defaults to enabled when unset.
        if (PrefsHelper.getInt(StartActivity.this, "isAdmobEnable", 1) == 1) {
            loadNativeAd((FrameLayout) adDialog.findViewById(R.id.fl_adplaceholder));
        }
        
        adDialog.findViewById(R.id.tvRate).setOnClickListener(view -> rateApp(StartActivity.this.getApplicationContext()));
        adDialog.findViewById(R.id.tvPositive).setOnClickListener(view -> {
            // The dialog is dismissed before finish() so it is not left attached to a finishing
            // activity.
            getExitDialog(StartActivity.this).dismiss();
            finish();
        });
        adDialog.findViewById(R.id.tvNegative).setOnClickListener(view -> getExitDialog(StartActivity.this).dismiss());
        
        exitDialog = adBuilder.create();
        // Color 0 is fully transparent ARGB, so only the inflated layout's own background shows.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (nativeAd2 != null && nativeAd2 == ad) {
            if (nativeAdContainer == null) return;
            
            // Clears any earlier registration before bindNativeAd registers the views again.
            nativeAd2.unregisterView();
            
            // An invalidated ad must not be shown, so binding happens only for a loaded, valid ad.
            if (nativeAd2.isAdLoaded() && !nativeAd2.isAdInvalidated()) {
                if (adChoicesContainer != null) {
                    AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd2, nativeAdContainer);
                    // Emptied first so that repeated loads replace the options view rather than
                    // stacking copies.
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);
                }
                
                bindNativeAd(nativeAd2, nativeAdContainer);
                nativeAd2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.getId();
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish-on-back; the activity closes only through the dialog's
        // positive button.
        exitDialog.show();
    }

    public final void goToMainActivity() {
        // The second argument is passed as false; navigation and the interstitial happen only when
        // the check returns true.
        if (checkNetworkAndAlert(this, false)) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            showInterstitialByPriority();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Only the first entry decides, and it belongs to the first permission in the
                // requested array; an empty array, from a cancelled request, or a denial leaves
                // the user on this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToMainActivity();
                }
                break;
        }
    }

    /**
     * Starts an asynchronous load; the result arrives in onAdLoaded, or in the empty onError on
     * failure, so the container fields must be set before loadAd.
     */
    public final void loadFacebookNativeAd() {
        nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
        adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        String fbID = this.getResources().getString(R.string.fb_native_id);
        NativeAd nativeAd = new NativeAd(this, fbID);
        // Kept in a field so onAdLoaded can match the callback's Ad against this instance.
        nativeAd2 = nativeAd;
        NativeAdListener listener = this;
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    /**
     * Fills the native ad card from the ad's data and registers its clickable views with the SDK;
     * nativeAdContainer is used for registration, and its one caller passes that same layout as
     * adView.
     */
    public final void bindNativeAd(NativeAd nativeAd, View adView) {
        CardView nativeCard = (CardView) adView.findViewById(R.id.nativeCard);
        int visible = View.VISIBLE;
        nativeCard.setVisibility(visible);
        
        ImageView imgProfile = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView txtTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView txtBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView txtSponsored = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        TextView txtSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button btnAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        
        adMediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
        MediaViewListener listener = createMediaViewListener();
        adMediaView.setListener(listener);
        
        txtSocialContext.setText(nativeAd.getAdSocialContext());
        btnAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        btnAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        txtTitle.setText(nativeAd.getAdvertiserName());
        txtBody.setText(nativeAd.getAdBodyText());
        txtSponsored.setText("Sponsored");
        
        // Only the icon, media and button respond to clicks; the title, body and labels do not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(imgProfile);
        clickableViews.add(adMediaView);
        clickableViews.add(btnAction);
        
        nativeAd.registerViewForInteraction(nativeAdContainer, adMediaView, imgProfile, clickableViews);
        
        // Tags each view with the ad component it shows, so the SDK can tell which view holds
        // which part of the ad.
        NativeAdBase.NativeComponentTag.tagView(imgProfile, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(txtTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(txtBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(txtSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(btnAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Returns a listener whose callbacks all do nothing, so media events have no effect here.
     */
    public static MediaViewListener createMediaViewListener() {
        return new MediaViewListener() {
            @Override
            public void onPlay(MediaView mediaView) {
            }

            @Override
            public void onVolumeChange(MediaView mediaView, float v) {
            }

            @Override
            public void onPause(MediaView mediaView) {
            }

            @Override
            public void onComplete(MediaView mediaView) {
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
            }
        };
    }

    /**
     * Static helper used by the Start button's click lambda.
     */
    public static void handleStartClick(StartActivity activity) {
        activity.checkAndRequestPermissions();
    }

    public static AlertDialog getExitDialog(StartActivity activity) {
        return activity.exitDialog;
    }
}

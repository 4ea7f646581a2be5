/*
 * Shared base activity that every screen extends for ad loading and display, a connectivity check
 * and store links. Every ad call reads its unit id and on-off switch from PrefsHelper with a
 * default, so a missing switch counts as on and a missing id is an empty string. loadAds must run
 * before showInterstitialByPriority, which only shows what has finished loading by then. The
 * dialogs and links take an Activity or Context argument so that another screen can pass itself.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bralalin.ghost_video_call.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Base of every screen: the ads (banners, the exit dialog's native ad, interstitials by the
 * config's priority), the network check, and the share, rate, store and games links. Ad unit ids,
 * switches and links come from the remote config through PrefsHelper.
 */
public class MainActivity2 extends AppCompatActivity {

    /**
     * Created by loadAds when Facebook is on and kept after showing; whether it is ready is read
     * through isAdLoaded.
     */
    public InterstitialAd fbInterstitial;
    /**
     * Null until AdMob's load callback fires, and null again after it is shown.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;

    /**
     * Prepares the interstitial of each network that is switched on.
     */
    public void loadAds() {
        if (PrefsHelper.getInt(this, "isfbEnable", 1) == 1) {
            fbInterstitial = new InterstitialAd(this, PrefsHelper.getString(this, "fbInterstitial", ""));
            // The listener does nothing; readiness is checked later through isAdLoaded instead of
            // through these callbacks.
            fbInterstitial.loadAd(fbInterstitial.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            }).build());
        }
        // Both networks load when both are on; the priority only matters when showing.
        if (PrefsHelper.getInt(this, "isAdmobEnable", 1) == 1) {
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this,
                    PrefsHelper.getString(this, "admobInterstitial", ""), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                            // Stored only on success; a failed load leaves the field null so the
                            // priority check skips it.
                            admobInterstitial = ad;
                        }
                    });
        }
    }

    /**
     * Shows the loaded interstitial of the network that "priority" names first ("admob", else
     * Facebook's), or else the other network's; each is shown once.
     */
    public void showInterstitialByPriority() {
        boolean fbLoaded = fbInterstitial != null && fbInterstitial.isAdLoaded();
        // Any value other than "admob", including a missing one, counts as Facebook first.
        boolean admobFirst = "admob".equals(PrefsHelper.getString(this, "priority", "facebook"));
        // Example: priority "facebook", Facebook not loaded, AdMob loaded: admobFirst is false but
        // !fbLoaded is true, so AdMob shows. With "admob" and no AdMob ad yet, Facebook's shows if
        // loaded.
        if (admobInterstitial != null && (admobFirst || !fbLoaded)) {
            admobInterstitial.show(this);
            admobInterstitial = null;
        } else if (fbLoaded) {
            fbInterstitial.show();
        }
    }

    /**
     * Puts a Facebook banner into the frame; the layout around it shows once the banner loads.
     */
    public void loadFbBanner(FrameLayout frameLayout, final LinearLayout adLayout) {
        // Returns before creating any view when Facebook is switched off, so the frame stays
        // empty.
        if (PrefsHelper.getInt(this, "isfbEnable", 1) != 1) {
            return;
        }
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this,
                PrefsHelper.getString(this, "fbBanner", ""), AdSize.BANNER_HEIGHT_50);
        // Added before loading so the banner has a parent when it arrives; on error the
        // surrounding layout keeps whatever visibility it had.
        frameLayout.addView(adView);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }

    /**
     * Puts an AdMob banner into the frame; the layout around it shows once the banner loads.
     */
    public void loadAdmobBanner(FrameLayout frameLayout, final LinearLayout adLayout) {
        if (PrefsHelper.getInt(this, "isAdmobEnable", 1) != 1) {
            return;
        }
        AdView adView = new AdView(this);
        adView.setAdUnitId(PrefsHelper.getString(this, "admobBanner", ""));
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        frameLayout.addView(adView);
        // Only success is handled, so a failed banner leaves the layout as it was.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLayout.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an AdMob native ad and puts it, with its headline, into the frame.
     */
    public void loadNativeAd(final FrameLayout frameLayout) {
        new AdLoader.Builder(this, PrefsHelper.getString(this, "admobNative", ""))
                .forNativeAd(nativeAd -> {
                    NativeAdView adView = new NativeAdView(this);
                    TextView headline = new TextView(this);
                    headline.setText(nativeAd.getHeadline());
                    adView.addView(headline);
                    // The headline view is registered before setNativeAd so the ad binds to it.
                    adView.setHeadlineView(headline);
                    adView.setNativeAd(nativeAd);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * True when a network is connected; otherwise an alert says so, and its OK finishes the
     * activity when finishOnClose is set.
     */
    public boolean checkNetworkAndAlert(final Activity activity, final boolean finishOnClose) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which is treated the same as not connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }
        // Not cancelable, so OK is the only way out and finishOnClose cannot be skipped with Back.
        new AlertDialog.Builder(activity)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    if (finishOnClose) {
                        // Finishes the activity passed in, which may differ from this one.
                        activity.finish();
                    }
                })
                .show();
        return false;
    }

    /**
     * Opens the games link of the config, when it gives one.
     */
    public void openPlayGames() {
        String link = PrefsHelper.getString(this, "playGames", "");
        // The default is an empty string, so without a configured link nothing opens.
        if (!link.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    public void showOptionsMenu(View view, final Activity activity) {
        // Anchored to the tapped view; the items are built in code, not from a menu resource.
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenu().add(0, 1, 0, "Share");
        popup.getMenu().add(0, 2, 1, "Rate Us");
        popup.setOnMenuItemClickListener(item -> {
            // Item 1 shares; item 2, and any other id, rates.
            if (item.getItemId() == 1) {
                shareApp();
            } else {
                rateApp(activity);
            }
            return true;
        });
        popup.show();
    }

    public void rateApp(Context context) {
        // Rates this app by opening the store page of its own package.
        openPlayStore(context, getPackageName());
    }

    public void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The text names the app and links to its store page by package name.
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
                + ": https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * The store page of the package: the store app, or its web page where no store app is there.
     */
    public void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a plain non-activity Context start the store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles the market scheme; the same intent is retried with the
            // web URL.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * Asks once, the first time it is called, to rate the app; Rate opens the store page.
     */
    public void showRateUsPrompt(Activity activity, final Context context) {
        if (PreferenceStore.getBoolean(context, "rateAsked", false)) {
            return;
        }
        // The flag is saved before the dialog shows, so dismissing it with Later or Back still
        // counts as asked.
        PreferenceStore.putBoolean(context, "rateAsked", true);
        new AlertDialog.Builder(activity)
                .setTitle("Rate Us")
                .setMessage("Enjoying " + getString(R.string.app_name) + "? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> rateApp(context))
                .setNegativeButton("Later", null)
                .show();
    }
}

/*
 * Opens the app's single private preferences file and stores the remote config's ad settings in
 * it. Each setting goes under a key spelled exactly like the AdModel field it comes from.
 * PreferenceStore also goes through prefs, so both classes share one file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralalin.ghost_video_call.model.AdModel;

/**
 * The ad settings of the remote config, each under its JSON key.
 */
public final class PrefsHelper {

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ghost_video_call", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * All ten values go through one editor and one apply, so they become visible together. Readers
     * must use the same keys, for example "AdGap" with its capital letters.
     */
    public static void saveAdModel(Context context, AdModel model) {
        prefs(context).edit()
                .putInt("isfbEnable", model.isfbEnable)
                .putInt("isAdmobEnable", model.isAdmobEnable)
                .putInt("AdGap", model.AdGap)
                .putString("priority", model.priority)
                .putString("fbBanner", model.fbBanner)
                .putString("fbInterstitial", model.fbInterstitial)
                .putString("admobBanner", model.admobBanner)
                .putString("admobInterstitial", model.admobInterstitial)
                .putString("admobNative", model.admobNative)
                .putString("playGames", model.playGames)
                .apply();
    }
}

/*
 * Reads and writes settings in the private preferences file that PrefsHelper.prefs opens, so both
 * classes share one store. On save, Gson turns the list of per-ghost video counts into a JSON
 * string, and on load it parses that string back into typed objects.
 */
package unnamed;

import android.content.Context;

import com.bralalin.ghost_video_call.model.VideoData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The user's settings ("firstTime", "vibrate", "theme", "ringtone") and the per-ghost video
 * counts of the remote config, kept as JSON under "videoData".
 */
public final class PreferenceStore {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PrefsHelper.prefs(context).getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk later, so a get right after a
     * put already sees the new value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        PrefsHelper.prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PrefsHelper.prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        PrefsHelper.prefs(context).edit().putString(key, value).apply();
    }

    public static void saveVideoData(Context context, ArrayList<VideoData> videos) {
        putString(context, "videoData", new Gson().toJson(videos));
    }

    /**
     * The saved counts in config order, so entry id - 1 is the ghost with that id; empty when
     * nothing was saved.
     */
    public static ArrayList<VideoData> getVideos(Context context) {
        // The TypeToken subclass keeps the generic type, so Gson builds VideoData elements, and
        // the "[]" default parses to an empty list.
        return new Gson().fromJson(getString(context, "videoData", "[]"),
                new TypeToken<ArrayList<VideoData>>() { }.getType());
    }
}

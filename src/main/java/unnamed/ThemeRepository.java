/*
 * Builds a fresh list of the five call-screen themes on each call, with ids 1 to 5 in display
 * order and a preview drawable for each.
 */
package unnamed;

import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.model.ThemeData;

import java.util.ArrayList;

/**
 * The call-screen themes, one per screen in activity/screen; the id is what "theme" saves and
 * MyBroadcastReceiver opens.
 */
public final class ThemeRepository {

    public static ArrayList<ThemeData> getThemes() {
        ArrayList<ThemeData> themes = new ArrayList<>();
        // Ids are saved as strings, so storing "4" under "theme" selects the fourth entry's
        // screen.
        themes.add(new ThemeData(1, "WhatsApp", R.drawable.theme_1));
        themes.add(new ThemeData(2, "Messenger", R.drawable.theme_2));
        themes.add(new ThemeData(3, "Duo", R.drawable.theme_3));
        themes.add(new ThemeData(4, "FaceTime", R.drawable.theme_4));
        themes.add(new ThemeData(5, "Skype", R.drawable.theme_5));
        return themes;
    }
}

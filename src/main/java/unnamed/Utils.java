/*
 * Supplies the bundled content: the six default ghosts built from GHOSTS, the per-ghost photo
 * counts and the fixed ringtone list. It also has helpers for an app-private folder and for
 * decoding images from assets. Row index i of GHOSTS and of imageCounts belongs to the ghost with
 * id i + 1.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bralalin.ghost_video_call.model.RingData;
import com.bralalin.ghost_video_call.model.UserData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The bundled data: the default ghosts, their photo counts, the ringtone list, and asset and
 * folder access.
 */
public final class Utils {

    /**
     * Each row is {name, contact}, and its position decides the id in getDefaultUsers.
     */
    public static final String[][] GHOSTS = {
            {"Ghost Bride", "+1 555 0101"},
            {"Ghost Child", "+1 555 0102"},
            {"Headless Rider", "+1 555 0103"},
            {"Dark Nun", "+1 555 0104"},
            {"Old Keeper", "+1 555 0105"},
            {"Night Clown", "+1 555 0106"},
    };

    /**
     * Extra photos per ghost: entry id - 1 counts the assets image/ghost_<id>_1.jpg to _N.jpg.
     */
    public static final int[] imageCounts = {2, 2, 2, 2, 2, 2};

    /**
     * The bundled ghosts in seeding order (ids 1 to 6): type 0, image and video "ghost_<id>".
     */
    public static ArrayList<UserData> getDefaultUsers() {
        ArrayList<UserData> users = new ArrayList<>();
        for (int i = 0; i < GHOSTS.length; i++) {
            UserData user = new UserData();
            // Ids follow array order, 1 to 6. Type 0 marks a bundled ghost, which home shows
            // without a delete icon.
            user.setId(i + 1);
            user.setType(0);
            user.setName(GHOSTS[i][0]);
            user.setContact(GHOSTS[i][1]);
            // Both names are a bare "ghost_<id>" rather than a path, for example "ghost_1" for the
            // first row.
            user.setImage("ghost_" + (i + 1));
            user.setVideo("ghost_" + (i + 1));
            users.add(user);
        }
        return users;
    }

    /**
     * Row 0 (id 1) is the device's default ringtone, without a duration; the others play the
     * asset ringtone/<path>.mp3.
     */
    public static ArrayList<RingData> getRingtoneList() {
        ArrayList<RingData> ringtones = new ArrayList<>();
        // The empty duration and path mark the one entry that plays the system default instead of
        // an asset.
        ringtones.add(new RingData(1, "Default Ringtone", "", ""));
        ringtones.add(new RingData(2, "Classic Ring", "00:02", "ring_1"));
        ringtones.add(new RingData(3, "Soft Chime", "00:03", "ring_2"));
        ringtones.add(new RingData(4, "Beeper", "00:04", "ring_3"));
        return ringtones;
    }

    /**
     * The app's folder of that name, made when missing.
     */
    public static String getFolderPath(Context context, String name) {
        File folder = new File(context.getFilesDir(), name);
        // An existing folder is left as it is, and the path is returned either way.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Decodes an asset such as "image/ghost_1.jpg"; null when it can't be read.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // decodeStream also gives null for bytes it can't decode, and the stream is closed on
            // every path.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

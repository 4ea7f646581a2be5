/*
 * Plain static fields that live as long as the process; nothing here ever resets them.
 */
package unnamed;

import com.bralalin.ghost_video_call.model.UserData;

/**
 * Hand-offs between screens: the user just added (read by the home list's onResume) and whether
 * a profile photo was added (read by ProfileActivity's onResume).
 */
public final class AppState {

    public static UserData addedUser;
    public static boolean photoAdded;
}

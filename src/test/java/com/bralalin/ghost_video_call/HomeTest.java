/*
 * Robolectric tests of the home list and the screens reached from it: seeding the bundled ghosts,
 * adding, editing, renaming and deleting users, the vibrate setting and scheduling a call.
 * Activities are chained as a user would go: a click records an intent, and follow asserts its
 * target and launches it with that same intent. DatabaseHelper and PreferenceStore are read
 * directly to check what was stored. Rows come from a forced RecyclerView layout, dialogs come
 * from the latest one shown, and the main looper is drained after each launch.
 */
package com.bralalin.ghost_video_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.ghost_video_call.activity.AddUserActivity;
import com.bralalin.ghost_video_call.activity.EditUserActivity;
import com.bralalin.ghost_video_call.activity.MainActivity;
import com.bralalin.ghost_video_call.activity.ProfileActivity;
import com.bralalin.ghost_video_call.activity.SetCallActivity;
import com.bralalin.ghost_video_call.model.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import unnamed.DatabaseHelper;
import unnamed.PreferenceStore;
import unnamed.PrefsHelper;
import unnamed.Utils;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The content resolver serves PHOTO's bytes, registered in setUp. VIDEO is only stored and
     * compared, so nothing is registered for it.
     */
    private static final String PHOTO = "content://media.documents/image%3A9";
    private static final String VIDEO = "content://media.documents/video%3A9";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the application context, so it reads the rows that the activities write during a
     * test.
     */
    private final DatabaseHelper db = new DatabaseHelper(app);

    /** No native-ad rows (SplashStartTest has them), and the picked photo's bytes. */
    @Before
    public void setUp() throws IOException {
        // commit stores the value before returning, so it is in place before any activity starts.
        PrefsHelper.prefs(app).edit().putInt("isfbEnable", 0).commit();
        byte[] jpg = app.getAssets().open("image/ghost_1.jpg").readAllBytes();
        // The supplier builds a new stream each time, so every open of PHOTO reads from the start.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(PHOTO),
                () -> new ByteArrayInputStream(jpg));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible in one go.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that from started, checking its type. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The row at position, after a layout pass. */
    private static View row(RecyclerView list, int position) {
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 4000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A custom user, stored after home's first start seeded the ghosts: row 6. */
    private UserData custom() {
        // Home's first start seeds ids 1 to 6 first, so this user lands at list index 6, with type
        // 1 marking it as custom.
        open(MainActivity.class, null);
        UserData user = new UserData();
        user.setType(1);
        user.setName("Casper");
        user.setContact("555");
        user.setImage(PHOTO);
        user.setVideo(VIDEO);
        db.addUser(user);
        return user;
    }

    private static AlertDialog dialog() {
        // Draining first lets a dialog shown by posted work appear before the latest dialog is
        // taken.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartSeedsTheGhostsOnceAndListsThem() {
        MainActivity main = open(MainActivity.class, null);
        // Six rows for six ghosts. firstTime, read with a default of true, comes back false, which
        // shows it was written.
        assertEquals(6, main.users.size());
        assertFalse(PreferenceStore.getBoolean(app, "firstTime", true));
        View first = row(main.recyclerView, 0);
        assertEquals(Utils.GHOSTS[0][0], ((TextView) first.findViewById(R.id.txtName)).getText());
        // Bundled ghosts have no delete icon.
        assertEquals(View.GONE, first.findViewById(R.id.imgDelete).getVisibility());

        // A second start must not seed again, so there are still six rows.
        open(MainActivity.class, null);
        assertEquals(6, db.getAllUsers().size());
    }

    @Test
    public void addUserRefusesAnEmptyNameThenShowsOnHome() {
        // The controller is kept so home can be paused and resumed later, which reloads its list.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = home.setup().get();
        main.findViewById(R.id.btnAddUser).performClick();
        AddUserActivity add = follow(main, AddUserActivity.class);

        // Saving with an empty name shows the toast and stores nothing.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter Name.", ShadowToast.getTextOfLatestToast());
        assertEquals(6, db.getAllUsers().size());

        add.nameEdit.setText("Casper");
        add.contactEdit.setText("555");
        add.findViewById(R.id.btnPhoto).performClick();
        // Each pick is answered with the very intent the screen started, carrying the chosen URI
        // as its data.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse(PHOTO)));
        add.findViewById(R.id.btnVideo).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse(VIDEO)));
        add.findViewById(R.id.btnSave).performClick();
        assertTrue(add.isFinishing());

        UserData stored = db.getAllUsers().get(6);
        assertEquals(1, stored.getType());
        assertEquals(PHOTO, stored.getImage());
        assertEquals(VIDEO, stored.getVideo());
        // Resuming home reloads its list from the database, which now has seven users.
        home.pause().resume();
        assertEquals(7, main.users.size());
        assertEquals("Casper", main.users.get(6).getName());
    }

    @Test
    public void deletingACustomUserAsksAndYesRemovesIt() {
        custom();
        MainActivity main = open(MainActivity.class, null);
        View delete = row(main.recyclerView, 6).findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // No keeps the row, and the later Yes deletes it from both the database and the adapter.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(7, db.getAllUsers().size());

        delete.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(6, db.getAllUsers().size());
        assertEquals(6, main.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void vibrateDialogStoresOnOffAndCancelKeepsIt() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btnVibrate).performClick();
        AlertDialog dialog = dialog();
        // vOff both closes the dialog and stores false. Because getBoolean is given a default of
        // true, a missing value would fail the check.
        dialog.findViewById(R.id.vOff).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceStore.getBoolean(app, "vibrate", true));

        main.findViewById(R.id.btnVibrate).performClick();
        dialog = dialog();
        // imgOff showing on reopening reflects the stored choice, and Cancel leaves that choice
        // unchanged.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imgOff).getVisibility());
        dialog.findViewById(R.id.vCancel).performClick();
        assertFalse(PreferenceStore.getBoolean(app, "vibrate", true));
    }

    /** Taps home's row and opens the set-call screen it asks for. */
    private SetCallActivity setCall(int position) {
        MainActivity main = open(MainActivity.class, null);
        row(main.recyclerView, position).performClick();
        return follow(main, SetCallActivity.class);
    }

    @Test
    public void callSchedulesTheAlarmWithTheUserAndDelay() {
        SetCallActivity call = setCall(2);
        ((SeekBar) call.findViewById(R.id.seekBar)).setProgress(8);
        // Progress 8 yields a 10 s delay, as both the trigger time and the toast show. The 1000 ms
        // slack covers the time between reading now and the click.
        long now = System.currentTimeMillis();
        call.findViewById(R.id.btnCall).performClick();

        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 10000) < 1000);
        Intent extras = shadowOf(alarm.operation).getSavedIntent();
        // Row 2 is the third ghost, so the id extra is "3", and id, type and name all travel as
        // strings.
        assertEquals("3", extras.getStringExtra("mId"));
        assertEquals("0", extras.getStringExtra("mType"));
        assertEquals(Utils.GHOSTS[2][0], extras.getStringExtra("mName"));
        assertEquals("Call set in 10 seconds", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileRefusesAnEmptyNameThenSaveUpdatesTheRow() {
        SetCallActivity call = setCall(0);
        call.findViewById(R.id.btnEdit).performClick();
        ProfileActivity profile = follow(call, ProfileActivity.class);

        // Clearing ghost 1's name is refused, and the stored row keeps its old name.
        profile.nameEdit.setText("");
        profile.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter Name.", ShadowToast.getTextOfLatestToast());
        assertEquals(Utils.GHOSTS[0][0], db.getAllUsers().get(0).getName());

        // Position 2 in the profile's photo list stores "ghost_1_2" as the image, and saving also
        // renames the ghost and returns home.
        row(profile.recyclerView, 2).performClick();
        profile.nameEdit.setText("Wraith");
        profile.findViewById(R.id.btnSave).performClick();
        assertEquals("ghost_1_2", db.getAllUsers().get(0).getImage());
        MainActivity home = follow(profile, MainActivity.class);
        assertEquals("Wraith", home.users.get(0).getName());
    }

    @Test
    public void editUserSavesItsChangesInTheSameRow() {
        // Row 6 is the custom user, so edit opens EditUserActivity instead of the profile screen.
        int id = custom().getId();
        SetCallActivity call = setCall(6);
        call.findViewById(R.id.btnEdit).performClick();
        EditUserActivity edit = follow(call, EditUserActivity.class);
        assertEquals("555", edit.contactEdit.getText().toString());

        edit.nameEdit.setText("Banshee");
        edit.findViewById(R.id.btnSave).performClick();
        // The same id at index 6 shows the row was updated in place, with its type and video kept.
        UserData saved = db.getAllUsers().get(6);
        assertEquals(id, saved.getId());
        assertEquals(1, saved.getType());
        assertEquals(VIDEO, saved.getVideo());
        MainActivity home = follow(edit, MainActivity.class);
        assertEquals("Banshee", home.users.get(6).getName());
    }
}

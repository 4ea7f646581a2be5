/*
 * Checks the theme and ringtone pickers: a tap on a row saves its choice in PreferenceStore and
 * moves the check mark, and the ringtone play icon toggles a MediaPlayer. open builds an activity
 * through create, start and resume and flushes the main looper. row forces a layout so view
 * holders exist before a child view is looked up. icon reads back which drawable resource the play
 * image was made from. Every row lookup lays the list out again, so visibility changes made by a
 * click are seen on the next call.
 */
package com.bralalin.ghost_video_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.ghost_video_call.activity.RingtoneActivity;
import com.bralalin.ghost_video_call.activity.ThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // setup runs the activity to resumed, and idling then runs any work those lifecycle
        // callbacks posted.
        ActivityController<T> controller = Robolectric.buildActivity(type,
                new Intent(RuntimeEnvironment.getApplication(), type)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The view of the data row at position, laid out afresh. */
    private static View row(Activity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Robolectric does not lay the list out here, and findViewHolderForAdapterPosition returns
        // null for unbound rows. An exact 480 by 4000 px measure gives room for every row to be
        // bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int icon(Activity activity, int position) {
        // getCreatedFromResId tells which drawable resource currently backs the image, so the play
        // and pause states can be compared by id.
        ImageView play = (ImageView) row(activity, position, R.id.imgPlay);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAThemeSavesItsIdAndMovesTheCheckMark() {
        ThemeActivity activity = open(ThemeActivity.class).get();
        assertEquals(View.VISIBLE, row(activity, 0, R.id.imgCheck).getVisibility());

        row(activity, 3, R.id.mainLayout).performClick();

        // Tapping row 3 stores "4", one more than its position, while the ringtone list stores the
        // position itself. The "1" here is only the read default.
        assertEquals("4", PreferenceStore.getString(activity, "theme", "1"));
        assertEquals(View.GONE, row(activity, 0, R.id.imgCheck).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 3, R.id.imgCheck).getVisibility());
        // The next visit reads the saved theme back.
        assertEquals(View.VISIBLE, row(open(ThemeActivity.class).get(), 3, R.id.imgCheck).getVisibility());
    }

    @Test
    public void tappingARingtoneSavesItAndThePlayIconPlaysAndStops() {
        // Every media source reports a 3000 ms length and no preparation delay, so the shadow
        // player can be started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<RingtoneActivity> controller = open(RingtoneActivity.class);
        RingtoneActivity activity = controller.get();
        assertEquals(View.VISIBLE, row(activity, 0, R.id.imgCheck).getVisibility());
        // Row 0 shows no duration, unlike the rows after it.
        assertEquals(View.GONE, row(activity, 0, R.id.txtDuration).getVisibility());

        row(activity, 2, R.id.mainLayout).performClick();
        assertEquals("2", PreferenceStore.getString(activity, "ringtone", "0"));
        assertEquals(View.GONE, row(activity, 0, R.id.imgCheck).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2, R.id.imgCheck).getVisibility());

        // The first tap on the play icon starts playback and swaps in the pause icon; a second tap
        // stops it and restores the play icon.
        row(activity, 2, R.id.imgPlay).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_player_pause, icon(activity, 2));
        row(activity, 2, R.id.imgPlay).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_player_play, icon(activity, 2));

        // Row 0 plays the device default; another row takes over; leaving the screen stops it.
        row(activity, 0, R.id.imgPlay).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_player_pause, icon(activity, 0));
        row(activity, 1, R.id.imgPlay).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_player_play, icon(activity, 0));
        // pause drives onPause, which must stop playback and reset row 1's icon to play.
        controller.pause();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_player_play, icon(activity, 1));
    }
}

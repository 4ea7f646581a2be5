/*
 * Robolectric tests that carry a fake incoming call from scheduling through ringing to answer,
 * decline or back on each of the five call screens. Each screen is launched with the first bundled
 * ghost under "currentCall". Registering the default ringtone with the shadow MediaPlayer lets it
 * play, and the main looper is drained after every step. Gestures are built from raw MotionEvents,
 * and camera previews are driven by firing surface callbacks by hand. Answered calls are checked
 * by polling the video view until its player runs.
 */
package com.bralalin.ghost_video_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.bralalin.ghost_video_call.activity.MainActivity;
import com.bralalin.ghost_video_call.activity.SetCallActivity;
import com.bralalin.ghost_video_call.activity.screen.DuoScreenActivity;
import com.bralalin.ghost_video_call.activity.screen.FaceTimeScreenActivity;
import com.bralalin.ghost_video_call.activity.screen.MessengerScreenActivity;
import com.bralalin.ghost_video_call.activity.screen.SkypeScreenActivity;
import com.bralalin.ghost_video_call.activity.screen.WhatsAppScreenActivity;
import com.bralalin.ghost_video_call.model.UserData;
import com.bralalin.ghost_video_call.model.VideoData;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppConstants;
import unnamed.PreferenceStore;
import unnamed.Utils;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is bundled ghost id 1 with video "ghost_1", so with no config count each screen is
     * expected to play ASSET.
     */
    private final UserData ghost = Utils.getDefaultUsers().get(0);
    private static final String ASSET = "file:///android_asset/video/ghost_1.mp4";

    /**
     * The media info gives the ringtone a 5000 ms duration and no preparation delay. Prepare
     * therefore completes at once, and isPlaying can be asserted right after launch.
     */
    @Before
    public void setUp() {
        // Robolectric's MediaPlayer plays only sources it is told about: the default ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(1)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /**
     * Runs every task already queued on the main looper, so any handler work that a click or
     * launch posts has happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T ring(Class<T> screen) {
        return ringing(screen).get();
    }

    /**
     * create inflates the layout, which is why the animation can only be cleared between create
     * and start. The remaining steps follow a normal launch, and idle lets the ringtone and
     * vibration begin.
     */
    private <T extends Activity> ActivityController<T> ringing(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("currentCall", ghost)).create();
        // The answer button's wiggle repeats forever, and Robolectric would step it without end.
        controller.get().findViewById(R.id.btnPick).clearAnimation();
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller;
    }

    /**
     * Ringing is asserted first, so the later checks show that back ended it. The full pause, stop
     * and destroy follows so the assertions hold whichever teardown step releases the player. END
     * is the state a MediaPlayer reaches only after release.
     */
    private void assertBackEndsTheRing(ActivityController<? extends Activity> screen, MediaPlayer player) {
        assertTrue(player.isPlaying());
        assertTrue(vibrating());
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(vibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Camera 0 keeps the default facing, back, and camera 1 faces front, so a screen that wants
     * the front camera must open id 1.
     */
    private static void addCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * Fires surfaceCreated on every callback the screen registered on the fake holder, as the
     * platform does when a surface appears. This lets the test decide exactly when each surface
     * exists.
     */
    private static void create(SurfaceHolder holder) {
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Down on the view, up dy pixels lower (dx to the side): what a finger does on the button. */
    private static void drag(View view, float dx, float dy) {
        // For example, drag(view, 200, 0) sends down at (100, 500), then move and up at (300,
        // 500), which is 200 px from the start. idle then runs whatever the up posted.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 500 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 500 + dy, 0));
        idle();
    }

    private static void assertAnswered(Activity screen, String uri) throws InterruptedException {
        // Checks the switch from the ringing layout (screen1) to the call layout (screen2), and
        // that the video view holds uri.
        VideoView video = screen.findViewById(R.id.videoView);
        assertEquals(View.GONE, screen.findViewById(R.id.screen1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.screen2).getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(uri, String.valueOf(video.getMediaItem().getUri()));
        // The player prepares on threads of its own: up to 10 s.
        for (int wait = 0; wait < 100 && !video.isPlaying(); wait++) {
            // Each round advances the main looper's clock, so results posted back to it run, and
            // sleeps for real, so the player's own threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(video.isPlaying());
    }

    private static void assertWentHome(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so each call sees a different
        // launch.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAlarmSetCallSetsOpensTheSavedThemesScreenWithTheCaller() throws Exception {
        // The stored id "4" selects the fourth theme, whose screen class the started intent must
        // name.
        PreferenceStore.putString(app, "theme", "4");
        // A call set for another ghost first: the later call replaces it, with its own caller.
        for (UserData user : Arrays.asList(Utils.getDefaultUsers().get(1), ghost)) {
            SetCallActivity setCall = Robolectric.buildActivity(SetCallActivity.class,
                    new Intent(app, SetCallActivity.class).putExtra("currentUser", user)).setup().get();
            setCall.findViewById(R.id.btnCall).performClick();
            idle();
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fired as the platform fires it: a broadcast to the manifest's receiver.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();

        // The launch is recorded on the application rather than on an activity, so the intent must
        // carry NEW_TASK.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceTimeScreenActivity.class.getName(), call.getComponent().getClassName());
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        UserData caller = (UserData) call.getSerializableExtra("currentCall");
        // All six caller fields are compared at once, and id 1 shows that the second scheduled
        // ghost, not ghost 2, reached the screen.
        assertEquals(Arrays.asList(1, 0, ghost.getName(), ghost.getContact(), "ghost_1", "ghost_1"),
                Arrays.asList(caller.getId(), caller.getType(), caller.getName(), caller.getContact(),
                        caller.getImage(), caller.getVideo()));
    }

    @Test
    public void aClickAnswersFaceTimeAndHangingUpGoesHome() throws Exception {
        FaceTimeScreenActivity screen = ring(FaceTimeScreenActivity.class);
        assertTrue(screen.ringtonePlayer.isPlaying());
        assertTrue(vibrating());
        screen.findViewById(R.id.btnPick).performClick();
        idle();
        assertAnswered(screen, ASSET);
        assertEquals(ASSET, screen.videoUri);
        assertFalse(screen.ringtonePlayer.isPlaying());
        assertFalse(vibrating());

        screen.findViewById(R.id.btnCut).performClick();
        assertWentHome(screen);
    }

    @Test
    public void aSwipeAnswersWhatsAppAndDeclineGoesHome() throws Exception {
        WhatsAppScreenActivity screen = ring(WhatsAppScreenActivity.class);
        // A 10 px move leaves the ringing layout showing, and the 200 px sideways drag that
        // follows answers the call.
        drag(screen.btnPick, 0, 10);
        assertEquals(View.VISIBLE, screen.screen1.getVisibility());
        drag(screen.btnPick, 200, 0);
        // The expected URI is read from the screen's own mpPath, so the check holds whichever path
        // the screen chose.
        assertAnswered(screen, screen.mpPath);
        assertFalse(screen.mp.isPlaying());

        // A fresh ringing screen is needed for decline, because the first one is already in a
        // call.
        WhatsAppScreenActivity declined = ring(WhatsAppScreenActivity.class);
        declined.findViewById(R.id.btnDecline).performClick();
        assertFalse(declined.mp.isPlaying());
        assertWentHome(declined);
    }

    @Test
    public void slidingUpAnswersDuoAndSlidingDownDeclines() throws Exception {
        addCameras();
        DuoScreenActivity screen = ring(DuoScreenActivity.class);
        // Negative dy moves up, since screen y grows downward, so -200 answers and +200 below
        // declines.
        drag(screen.pickButton, 0, -200);
        assertAnswered(screen, screen.videoUrl);
        assertFalse(screen.ringtonePlayer.isPlaying());
        // The round self-view opens the front camera once the call layout is laid out.
        assertNotNull(screen.previewSession);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        DuoScreenActivity declined = ring(DuoScreenActivity.class);
        drag(declined.pickButton, 0, 200);
        assertFalse(declined.ringtonePlayer.isPlaying());
        assertWentHome(declined);
    }

    @Test
    public void leavingARingingScreenWithBackEndsTheRingAndTheBuzz() {
        // The five screens name their ring player differently, so each player field is passed in.
        ActivityController<WhatsAppScreenActivity> whatsApp = ringing(WhatsAppScreenActivity.class);
        assertBackEndsTheRing(whatsApp, whatsApp.get().mp);
        ActivityController<MessengerScreenActivity> messenger = ringing(MessengerScreenActivity.class);
        assertBackEndsTheRing(messenger, messenger.get().ringPlayer);
        ActivityController<DuoScreenActivity> duo = ringing(DuoScreenActivity.class);
        assertBackEndsTheRing(duo, duo.get().ringtonePlayer);
        ActivityController<FaceTimeScreenActivity> faceTime = ringing(FaceTimeScreenActivity.class);
        assertBackEndsTheRing(faceTime, faceTime.get().ringtonePlayer);
        ActivityController<SkypeScreenActivity> skype = ringing(SkypeScreenActivity.class);
        assertBackEndsTheRing(skype, skype.get().ringtonePlayer);
    }

    /**
     * Each screen has two preview surfaces. Creating the second must hand back the very Camera
     * object the first one opened, which assertSame checks by identity.
     */
    @Test
    public void bothPreviewSurfacesShareTheOneFrontCamera() {
        addCameras();
        MessengerScreenActivity messenger = ring(MessengerScreenActivity.class);
        create(messenger.surfaceHolder);
        Camera first = messenger.camera;
        create(messenger.shortSurfaceHolder);
        assertSame(first, messenger.camera);

        WhatsAppScreenActivity whatsApp = ring(WhatsAppScreenActivity.class);
        create(whatsApp.surfaceHolder2);
        first = whatsApp.camera;
        create(whatsApp.surfaceHolder3);
        assertSame(first, whatsApp.camera);
    }

    @Test
    public void theGhostVideoIsTheAssetUntilTheConfigGivesACount() {
        // Six entries, one per ghost, with no count set, so getVideos has an entry for every id.
        ArrayList<VideoData> videos = new ArrayList<>();
        for (int id = 1; id <= 6; id++) {
            VideoData video = new VideoData();
            video.setId(id);
            videos.add(video);
        }
        PreferenceStore.saveVideoData(app, videos);
        MessengerScreenActivity bundled = ring(MessengerScreenActivity.class);
        // With no count, ghost 1 plays the bundled asset.
        assertEquals(ASSET, bundled.videoUri);

        videos.get(0).setCount(2);
        PreferenceStore.saveVideoData(app, videos);
        SkypeScreenActivity picked = ring(SkypeScreenActivity.class);
        // With count 2, the choices are the bundled "ghost_1" plus "1/ghost_1_1.mp4" and
        // "1/ghost_1_2.mp4": the id's folder, then files numbered from 1 up to the count.
        assertEquals(Arrays.asList("ghost_1", "1/ghost_1_1.mp4", "1/ghost_1_2.mp4"), picked.videoPaths);
        assertTrue(picked.videoPaths.contains(picked.videoName));
        // Whichever entry the screen picked, index 0 maps to ASSET and any other index to
        // VIDEO_BASE_PATH plus its name. Index 2, for example, gives VIDEO_BASE_PATH +
        // "1/ghost_1_2.mp4".
        assertEquals(picked.videoIndex == 0 ? ASSET : AppConstants.VIDEO_BASE_PATH + picked.videoName, picked.videoUri);
    }
}

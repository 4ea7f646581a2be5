/*
 * Simulates an incoming video call from the UserData passed in the "currentCall" extra. onCreate
 * picks a video, shows the caller's name and avatar, starts a ringtone and vibration, and previews
 * the front camera on two surfaces. Swiping the pick button stops the ring, acquires a proximity
 * wake lock, swaps the ringing screen for the call screen and plays the chosen video in a loop,
 * while decline and cut both go back to the main activity. The fields camera, previewing and
 * cameraId are shared by both surface callbacks and openFrontFacingCamera, and mp is shared by
 * startRing, stopRing and onDestroy. pickGhostVideo must run before loadPreviewImage, which must
 * run before setUpVideo, because each reads fields the earlier one sets.
 */
package com.bralalin.ghost_video_call.activity.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.activity.MainActivity;
import com.bralalin.ghost_video_call.model.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import unnamed.Utils;
import unnamed.AppConstants;
import androidx.media3.common.Player;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import unnamed.MainActivity2;
import unnamed.PreferenceStore;
import unnamed.SwipeTouchListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

public class WhatsAppScreenActivity extends MainActivity2 {
    public ImageView             imageView;
    public ImageView             btnPick;
    public TextView              txtName;
    public RelativeLayout        screen1;
    public RelativeLayout        screen2;
    public VideoView             videoView;
    public ArrayList<String>     listGhostVideoName;
    public SurfaceView           surfaceView;
    public SurfaceView           surfaceView_short;
    public SurfaceHolder         surfaceHolder2;
    public SurfaceHolder         surfaceHolder3;
    /**
     * True only between a successful startPreview in surfaceChanged and the next stopPreview, so a
     * preview is never stopped twice.
     */
    public boolean               previewing;
    /**
     * The single open front camera, shared by both surfaces; it is null before the first
     * surfaceCreated and again after surfaceDestroyed or releaseCamera.
     */
    public Camera                camera;
    public Animation             animShake;
    public Vibrator              mVibrator;
    /**
     * Acquired when the call is answered by swipe and released in onDestroy.
     */
    public PowerManager.WakeLock wl;
    public PowerManager          pm;
    public UserData              userData;
    public Activity              activity        = this;
    /**
     * Set only by pickGhostVideo: either the bundled base name "ghost_<id>" or a relative path
     * such as "3/ghost_3_2.mp4".
     */
    public String                ghostVideoName  = "";
    /**
     * The video URI string built by loadPreviewImage; setUpVideo later plays this same value.
     */
    public String                mpPath          = "";
    /**
     * Index into listGhostVideoName; 0 selects the bundled asset video, and it stays 0 when
     * pickGhostVideo is not run.
     */
    public int                   randomIndex     = 0;
    public int                   numGhostVideos  = 0;
    /**
     * Index of the camera that openFrontFacingCamera opened; the orientation calculation reads its
     * sensor info through this.
     */
    public int                   cameraId        = 0;
    /**
     * Used directly for asset ringtones, but startRing swaps it for a new player when the system
     * default ringtone is chosen.
     */
    public MediaPlayer           mp              = new MediaPlayer();

    /**
     * The display rotation is turned into degrees and combined with the sensor's mounting angle.
     * For example, a front camera mounted at 270 with the display at 90 gives (270 + 90) % 360 =
     * 0, then (360 - 0) % 360 = 0; a back camera at 90 with rotation 0 gives (90 - 0 + 360) % 360
     * = 90. Any other rotation value leaves the offset at 0.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int i = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                i = 90;
                break;
            case Surface.ROTATION_180:
                i = 180;
                break;
            case Surface.ROTATION_270:
                i = 270;
                break;
        }
        // front-facing cameras are mirrored, so their rotation is inverted
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - ((info.orientation + i) % 360)) % 360 : ((info.orientation - i) + 360) % 360);
    }

    /**
     * One instance is registered per surface, but all of them share the same outer camera and
     * previewing fields: the first surface created opens the camera, and the surface whose
     * surfaceChanged ran last shows its preview.
     */
    public final class SurfaceCallback
            implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                // This yields null when no front camera exists or none opens, and the later null
                // checks rely on that. A camera the other surface already holds is kept.
                if (WhatsAppScreenActivity.this.camera == null) {
                    WhatsAppScreenActivity.this.camera = WhatsAppScreenActivity.this.openFrontFacingCamera();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (WhatsAppScreenActivity.this.camera != null) {
                WhatsAppScreenActivity.this.camera.getParameters().getSupportedFocusModes().contains("auto");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
            // A running preview is stopped before it is retargeted, because both surfaces share
            // one camera; the preview ends up on whichever surface reported a change last.
            if (WhatsAppScreenActivity.this.camera != null && WhatsAppScreenActivity.this.previewing) {
                WhatsAppScreenActivity.this.camera.stopPreview();
                WhatsAppScreenActivity.this.previewing = false;
            }
            // Any failure here, including a camera that is null, is caught and leaves previewing
            // false. The orientation is applied after startPreview.
            try {
                WhatsAppScreenActivity.this.camera.setPreviewDisplay(surfaceHolder);
                WhatsAppScreenActivity.this.camera.startPreview();
                WhatsAppScreenActivity.this.previewing = true;
                WhatsAppScreenActivity.setCameraDisplayOrientation(WhatsAppScreenActivity.this, WhatsAppScreenActivity.this.cameraId, WhatsAppScreenActivity.this.camera);
            } catch (Exception unused) {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Setting the field to null lets the next surfaceCreated open the camera again.
            if (WhatsAppScreenActivity.this.camera != null) {
                WhatsAppScreenActivity.this.camera.stopPreview();
                WhatsAppScreenActivity.this.camera.release();
                WhatsAppScreenActivity.this.camera = null;
                WhatsAppScreenActivity.this.previewing = false;
            }
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK clears the back stack, so the main activity becomes the
     * only activity in the task and Back cannot return to this call screen.
     */
    public final void openMainScreen() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        showInterstitialByPriority();
    }

    /**
     * The loop stops at the first front camera that opens, so no other one is left held, and
     * cameraId holds its index.
     */
    public Camera openFrontFacingCamera() {
        Camera frontCamera = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // With no cameras, or no front camera that opens, the loop ends and null is returned.
        // Camera.open throws a RuntimeException when a camera is busy; the loop then moves on to
        // the next front camera.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    frontCamera = Camera.open(i);
                    this.cameraId = i;
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return frontCamera;
    }

    public final void loadPreviewImage() {
        try {
            // Three sources are possible. A nonzero type uses the stored video string as it is.
            // Type 0 with randomIndex 0 uses the bundled asset. Any other case appends
            // ghostVideoName to VIDEO_BASE_PATH, for example "3/ghost_3_2.mp4".
            if (userData.getType() != 0) {
                mpPath = userData.getVideo();
            } else if (randomIndex == 0) {
                mpPath = "file:///android_asset/video/" + userData.getVideo() + ".mp4";
            } else {
                try {
                    mpPath = AppConstants.VIDEO_BASE_PATH + ghostVideoName;
                } catch (Exception e) {
                    mpPath = "file:///android_asset/video/" + userData.getVideo() + ".mp4";
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // On failure no preview image is set and mpPath keeps its earlier value, which starts
            // as "".
            e.printStackTrace();
            return;
        }
        try {
            videoView.setPreviewImage(Uri.parse(mpPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint({"InvalidWakeLockTag", "ClickableViewAccessibility"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_screen_wa);
        loadAds();
        // Callers must put a UserData under "currentCall", because every later step in this method
        // reads it.
        this.userData = (UserData) getIntent().getSerializableExtra("currentCall");
        // This must run before loadPreviewImage, which reads randomIndex and ghostVideoName.
        if (this.userData.getType() == 0) {
            pickGhostVideo();
        }
        this.pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The proximity screen-off lock is not reference counted, so a single
        // release undoes any number of acquires.
        this.wl = this.pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Tag");
        this.wl.setReferenceCounted(false);
        this.animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        this.videoView = (VideoView) findViewById(R.id.videoView);
        this.surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        this.surfaceView_short = (SurfaceView) findViewById(R.id.surfaceViewShort);
        this.screen1 = (RelativeLayout) findViewById(R.id.screen1);
        this.screen2 = (RelativeLayout) findViewById(R.id.screen2);
        this.btnPick = (ImageView) findViewById(R.id.btnPick);
        this.imageView = (ImageView) findViewById(R.id.imageView);
        this.txtName = (TextView) findViewById(R.id.txtName);
        this.txtName.setText(this.userData.getName());
        // bundled avatars are asset names, anything with a path separator is a user-picked file
        if (this.userData.getType() == 0 && !this.userData.getImage().contains(File.separator)) {
            // Bundled avatars load from "image/<name>.jpg" in the assets.
            Bitmap bitmap = Utils.getBitmapFromAsset(getApplicationContext(), "image/" + this.userData.getImage() + ".jpg");
            this.imageView.setImageBitmap(bitmap);
        } else {
            // Glide center-crops the image to a square of imageSize on each side, and if loading
            // the stored image fails it uses the avatar drawable instead.
            int imageSize = getResources().getInteger(R.integer.imageSize);
            RequestOptions options = new RequestOptions().centerCrop().override(imageSize, imageSize);
            RequestBuilder request = Glide.with(this).asBitmap().apply(options);
            request.load(this.userData.getImage());
            request.error(Glide.with(this).asBitmap().apply(options).load(R.drawable.avatar));
            request.into(this.imageView);
        }
        // Each holder gets its own callback instance. setZOrderOnTop places the second surface
        // above the window and the first below it, so the second is drawn over the first.
        this.surfaceHolder2 = this.surfaceView.getHolder();
        this.surfaceHolder2.addCallback(new SurfaceCallback());
        // The push-buffer surface type is what older platform versions need for a camera
        // preview.
        this.surfaceHolder2.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.surfaceView.setZOrderOnTop(false);
        this.surfaceHolder3 = this.surfaceView_short.getHolder();
        this.surfaceHolder3.addCallback(new SurfaceCallback());
        this.surfaceHolder3.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.surfaceView_short.setZOrderOnTop(true);
        // The preview image is set and the ring started only after both surfaces are wired up.
        loadPreviewImage();
        startRing();
        this.btnPick.startAnimation(this.animShake);
        // The swipe answers the call. Ringing stops first, the wake lock lets the proximity sensor
        // turn the screen off, and the video starts playing only once the call screen is visible.
        this.btnPick.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipe() {
                WhatsAppScreenActivity.this.stopRing();
                WhatsAppScreenActivity.this.wl.acquire();
                WhatsAppScreenActivity.this.screen1.setVisibility(View.GONE);
                WhatsAppScreenActivity.this.screen2.setVisibility(View.VISIBLE);
                WhatsAppScreenActivity.this.surfaceView.setVisibility(View.GONE);
                WhatsAppScreenActivity.this.videoView.setVisibility(View.VISIBLE);
                WhatsAppScreenActivity.this.setUpVideo();
            }
        });
        // Decline is shown only while the phone rings, so it stops the ring itself; cut, on the
        // call screen, runs after the swipe has already stopped it.
        findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhatsAppScreenActivity.this.stopRing();
                WhatsAppScreenActivity.this.openMainScreen();
            }
        });
        findViewById(R.id.btnCut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhatsAppScreenActivity.this.openMainScreen();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cleanup order: the camera and wake lock are freed first, then the ring is stopped, and
        // only after that is the player released, since stopRing still calls stop on it.
        super.onDestroy();
        releaseCamera();
        this.wl.release();
        // Leaving while it still rings, by Back for one, ends the ring and the buzz too.
        stopRing();
        if (this.mp != null) {
            this.mp.release();
        }
    }

    /**
     * No stopPreview is called here. Nulling the field makes a later surfaceDestroyed skip its own
     * release.
     */
    public final void releaseCamera() {
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * mVibrator is set only when vibration is enabled, so it can be null here.
     */
    public final void stopRing() {
        if (this.mVibrator != null) {
            this.mVibrator.cancel();
        }
        if (this.mp != null) {
            this.mp.stop();
        }
    }

    public final void startRing() {
        try {
            // The stored value is a string index. "0" means the system default ringtone, and any
            // other value indexes Utils.getRingtoneList(). A non-numeric value throws, so no
            // sound plays, but vibration below still runs.
            int i = Integer.parseInt(PreferenceStore.getString(getApplicationContext(), "ringtone", "0"));
            if (i != 0) {
                // For example, a stored "2" takes entry 2 of the list and opens
                // "ringtone/<path>.mp3" from the assets.
                String path = Utils.getRingtoneList().get(i).getPath();
                AssetFileDescriptor afd = getAssets().openFd("ringtone/" + path + ".mp3");
                // The offset and length select the file's bytes inside the packaged asset, and the
                // descriptor can be closed once the data source is set.
                this.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare is synchronous, so start below can run at once.
                this.mp.prepare();
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // This replaces the released field player. MediaPlayer.create returns null on
                // failure, and start then throws into the catch below.
                this.mp.release();
                this.mp = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                try {
                    // For example, with a maximum of 7 a ring volume
                    // of 3 plays at 3 / 7 ≈ 0.43 and a volume of 7 at 1.0.
                    double streamVolume = (double) audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    double volume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    this.mp.setVolume((float) volume, (float) volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.mp.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Vibration defaults to on when no preference is stored.
        if (PreferenceStore.getBoolean(getApplicationContext(), "vibrate", true)) {
            this.mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 1000 ms, then alternates 1000 ms on and 1000 ms off; repeat index
            // 0 loops it from the start until stopRing cancels it.
            this.mVibrator.vibrate(new long[]{1000, 1000, 1000, 1000, 1000}, 0);
        }
    }

    public final void pickGhostVideo() {
        // The stored list is indexed by id - 1, so id 1 reads entry 0. Its count is how many extra
        // videos exist for this caller.
        if (PreferenceStore.getVideos(getApplicationContext()).size() != 0) {
            this.numGhostVideos = PreferenceStore.getVideos(getApplicationContext()).get(this.userData.getId() - 1).getCount();
        }
        this.listGhostVideoName = new ArrayList<>();
        // Entry 0 always stands for the bundled video, which is why randomIndex 0 selects the
        // asset in loadPreviewImage.
        this.listGhostVideoName.add("ghost_" + this.userData.getId());
        if (this.numGhostVideos != 0) {
            for (int i = 0; i < this.numGhostVideos; i++) {
                // For example, id 3 with a count of 2 yields ["ghost_3", "3/ghost_3_1.mp4",
                // "3/ghost_3_2.mp4"], and nextInt picks an index from 0 to 2 with equal odds.
                this.listGhostVideoName.add(this.userData.getId() + "/ghost_" + this.userData.getId() + "_" + (i + 1) + ".mp4");
            }
            this.randomIndex = new Random().nextInt(this.listGhostVideoName.size());
            this.ghostVideoName = this.listGhostVideoName.get(this.randomIndex);
            return;
        }
        // With no extra videos, randomIndex stays 0, so loadPreviewImage uses the bundled asset.
        this.ghostVideoName = this.listGhostVideoName.get(0);
    }

    /**
     * Plays the same mpPath that loadPreviewImage used. The shake animation is cancelled because
     * the pick button is no longer shown, repeat-all loops the video, and playback starts only in
     * onPrepared, once the media is ready.
     */
    public final void setUpVideo() {
        this.animShake.cancel();
        this.videoView.setMedia(Uri.parse(this.mpPath));
        this.videoView.setScaleType(ScaleType.CENTER_CROP);
        this.videoView.setRepeatMode(Player.REPEAT_MODE_ALL);
        this.videoView.requestFocus();
        this.videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                WhatsAppScreenActivity.this.videoView.start();
            }
        });
    }
}

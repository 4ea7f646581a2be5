/*
 * Simulates an incoming video call from a chosen caller: it rings and vibrates, shows the caller's
 * name and picture, and shows the front camera on two preview surfaces. Answering swaps the first
 * screen for the second and plays a looping video where the large camera surface was. Declining or
 * cutting the call returns to the main activity in a fresh task. For type-0 callers,
 * prepareGhostVideo must run before loadVideoPreview, because the path is built from the
 * randomIndex and ghostVideoName it sets. The camera, cameraId and cameraPreviewing fields are
 * shared by both surface callbacks and by onDestroy.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.activity.MainActivity;
import com.bralalin.ghost_video_call.model.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AppConstants;
import unnamed.Utils;
import unnamed.PreferenceStore;
import unnamed.MainActivity2;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import androidx.media3.common.Player;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

public class MessengerScreenActivity extends MainActivity2 {
    public SurfaceView surfaceView, shortSurfaceView;
    public VideoView videoView;
    public SurfaceHolder surfaceHolder, shortSurfaceHolder;
    public Camera camera;
    public PowerManager.WakeLock wakeLock;
    public PowerManager powerManager;
    /**
     * True once startPreview has succeeded on the current camera, so surfaceChanged knows to stop
     * the preview before pointing it at a new surface.
     */
    public boolean cameraPreviewing;
    public RelativeLayout screen1Layout, screen2Layout;
    public Activity activity = this;
    public UserData currentCall;
    /**
     * prepareGhostVideo sets ghostVideoName; loadVideoPreview sets videoUri, and playVideo reads
     * it later when the call is answered.
     */
    public String ghostVideoName = "", videoUri = "";
    public ArrayList<String> videoNames;
    /**
     * randomIndex 0 selects the caller's bundled asset clip. cameraId holds the index
     * openFrontCamera opened and feeds the orientation calculation.
     */
    public int randomIndex = 0, ghostCount = 0, cameraId = 0;
    public ImageView imageView;
    public TextView nameText;
    public Vibrator vibrator;
    /**
     * Created up front for the asset-ringtone path; the default-ringtone path in startRinging
     * releases it and puts a new player here.
     */
    public MediaPlayer ringPlayer = new MediaPlayer();

    /**
     * Clearing the task means the main activity becomes the only screen, so Back cannot return to
     * this call. The activity finishes before the inherited interstitial call runs.
     */
    public final void closeActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        showInterstitialByPriority();
    }

    /**
     * Walks the camera indexes in order and tries each front-facing one. A RuntimeException from
     * Camera.open, such as when the camera is busy, is logged and the scan moves on. Returns null
     * when no front camera opens, and cameraId then keeps its earlier value.
     */
    public Camera openFrontCamera() {
        Camera c = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                try {
                    c = Camera.open(i);
                    this.cameraId = i;
                    // The first front camera that opens is kept, so no other one is left held.
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
        }
        return c;
    }

    public final void loadVideoPreview() {
        try {
            if (currentCall.getType() == 0) {
                // Index 0 is the clip shipped in assets; any other index names an entry under
                // AppConstants.VIDEO_BASE_PATH.
                if (randomIndex != 0) {
                    try {
                        videoUri = AppConstants.VIDEO_BASE_PATH + ghostVideoName;
                    } catch (Exception e) {
                        videoUri = "file:///android_asset/video/" + currentCall.getVideo() + ".mp4";
                        e.printStackTrace();
                    }
                } else videoUri = "file:///android_asset/video/" +
                        currentCall.getVideo() + ".mp4";
            } else videoUri = currentCall.getVideo();
        } catch (Exception e) {
            e.printStackTrace();
            // If building the URI fails, no preview is set and videoUri keeps its previous value.
            return;
        }
        try {
            videoView.setPreviewImage(Uri.parse(videoUri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_screen_messenger);
        loadAds();

        // The starter must put a UserData under "currentCall"; the lines below read it with no
        // null check.
        currentCall = (UserData) getIntent().getSerializableExtra("currentCall");
        // Must come before loadVideoPreview, which depends on randomIndex and ghostVideoName.
        if (currentCall.getType() == 0) prepareGhostVideo();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A proximity lock turns the screen off while something covers the sensor. With reference
        // counting off, one release undoes any number of acquire calls.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Tag");
        wakeLock.setReferenceCounted(false);

        videoView = findViewById(R.id.videoView);
        surfaceView = findViewById(R.id.surfaceView);
        shortSurfaceView = findViewById(R.id.surfaceViewShort);
        screen1Layout = findViewById(R.id.screen1);
        screen2Layout = findViewById(R.id.screen2);
        imageView = findViewById(R.id.imageView);
        nameText = findViewById(R.id.txtName);

        nameText.setText(currentCall.getName());
        // A type-0 image name with no path separator is a bundled asset read from
        // image/<name>.jpg; anything else goes to Glide as a loadable string.
        if(currentCall.getType() == 0 && !currentCall.getImage().contains(File.separator)) {
            Bitmap bitmap = Utils.getBitmapFromAsset(getApplicationContext(), "image/" + currentCall.getImage()+".jpg");
            imageView.setImageBitmap(bitmap);
        } else {
            int imageSize = getResources().getInteger(R.integer.imageSize);
            // Square target of the imageSize integer resource, center-cropped.
            RequestOptions options = new RequestOptions().centerCrop().override(imageSize, imageSize);
            RequestBuilder<Bitmap> request = Glide.with(this).asBitmap().apply(options);
            request.load(currentCall.getImage());
            // Falls back to the default avatar
            request.error(Glide.with(this).asBitmap().apply(options).load(R.drawable.avatar));
            request.into(imageView);
        }

        surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.addCallback(new CameraSurfaceCallback());
        // Older Android versions need the push-buffer type for a camera preview
        // surface.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setZOrderOnTop(false);

        shortSurfaceHolder = shortSurfaceView.getHolder();
        // Both surfaces share the one camera field: the first to be created opens it, and
        // destroying either stops and releases it.
        this.shortSurfaceHolder.addCallback(new CameraSurfaceCallback());
        this.shortSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The short preview is drawn above the full-size surface so it stays visible over it.
        shortSurfaceView.setZOrderOnTop(true);

        loadVideoPreview();
        startRinging();

        findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRinging();
                closeActivity();
            }
        });

        findViewById(R.id.btnPick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRinging();
                // The proximity lock is held only once the call is answered, so the screen blanks
                // against the ear only during the call.
                wakeLock.acquire();
                screen1Layout.setVisibility(View.GONE);
                screen2Layout.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                // The video view takes the place of the hidden full-size camera surface.
                videoView.setVisibility(View.VISIBLE);
                playVideo();
            }
        });

        // Ringing already stopped when the call was picked up, so this only leaves the screen.
        findViewById(R.id.btnCut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
        wakeLock.release();
        // Leaving while it still rings, by Back for one, ends the ring and the buzz too.
        stopRinging();
        // Released after stop so the player's native resources are freed with the activity.
        if (ringPlayer != null) ringPlayer.release();
    }

    /**
     * Nulling the field keeps later callbacks from touching a released camera and lets
     * surfaceCreated open a new one.
     */
    public final void releaseCamera() {
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * The vibrator is set only when the vibrate preference was on, hence the null check.
     */
    public final void stopRinging() {
        if (vibrator != null) vibrator.cancel();
        if (ringPlayer != null) ringPlayer.stop();
    }

    public final void startRinging() {
        try {
            // The ringtone preference is a stored string index; "0" means the system default
            // ringtone.
            int ringtone = Integer.parseInt(PreferenceStore.getString(getApplicationContext(), "ringtone", "0"));
            if (ringtone != 0) {
                String mediaPath = Utils.getRingtoneList().get(ringtone).getPath();
                // A non-zero index plays asset ringtone/<path>.mp3 through the existing player.
                AssetFileDescriptor descriptor = getAssets().openFd("ringtone/" + mediaPath + ".mp3");
                ringPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                // MediaPlayer keeps its own reference after setDataSource returns, so the
                // descriptor can be closed before prepare.
                descriptor.close();
                ringPlayer.prepare();
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The old player is released before being replaced so its resources are not left
                // behind.
                ringPlayer.release();
                ringPlayer = MediaPlayer.create(getApplicationContext(),
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                try {
                    int vol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    // Maps the ring stream level onto the player's volume scale; level 5 of 7
                    // gives 5 / 7 = 0.714.
                    double volume = (double) vol / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    ringPlayer.setVolume((float) volume, (float) volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ringPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }


        boolean vibrate = PreferenceStore.getBoolean(getApplicationContext(), "vibrate", true);
        if (vibrate) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Each pattern entry is a duration in ms, alternating off and on, starting with off.
            // Repeat index 0 loops the whole pattern until cancel. The trailing off plus the
            // leading off give a 2000 ms gap between cycles.
            long[] pattern = {1000, 1000, 1000, 1000, 1000};
            vibrator.vibrate(pattern, 0);
        }
    }

    /**
     * Builds the candidate list: index 0 is "ghost_<id>", followed by <id>/ghost_<id>_<n>.mp4 for
     * n from 1 to the stored count. The caller's stored entry is looked up at getId() - 1, so
     * caller ids are 1-based positions in that list.
     */
    public final void prepareGhostVideo() {
        if (PreferenceStore.getVideos(getApplicationContext()).size() != 0) {
            ghostCount = PreferenceStore.getVideos(getApplicationContext()).get(currentCall.getId() - 1).getCount();
        }
        videoNames = new ArrayList<>();
        videoNames.add("ghost_" + currentCall.getId());

        if (ghostCount != 0) {
            for (int j = 0; j < ghostCount; j++) {
                String videoName = currentCall.getId() + "/ghost_" + currentCall.getId() + "_" + (j + 1) + ".mp4";
                videoNames.add(videoName);
            }
            // Equivalent to nextInt(size), a uniform pick over 0..ghostCount. For id 3 with count
            // 2, the list is [ghost_3, 3/ghost_3_1.mp4, 3/ghost_3_2.mp4] and nextInt(3) picks one
            // of them. An index of 0 makes loadVideoPreview use the asset clip instead.
            randomIndex = new Random().nextInt((videoNames.size() - 1) - 0 + 1) + 0;
            ghostVideoName = videoNames.get(randomIndex);
        } else {
            ghostVideoName = videoNames.get(0);
        }
    }

    /**
     * Runs only after the call is answered. The media loops and starts itself once the player
     * reports it is prepared.
     */
    public final void playVideo() {
        videoView.setMedia(Uri.parse(videoUri));
        videoView.setScaleType(ScaleType.CENTER_CROP);
        videoView.setRepeatMode(Player.REPEAT_MODE_ALL);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });
    }

    // Matches the camera preview orientation to the current display rotation
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int degrees;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0) {
            degrees = 0;
        } else if (rotation == Surface.ROTATION_90) {
            degrees = 90;
        } else if (rotation == Surface.ROTATION_180) {
            degrees = 180;
        } else if (rotation != Surface.ROTATION_270) {
            degrees = 0;
        } else degrees = 270;
        // Front cameras are mirrored, so their offset is added and then negated. Front camera at
        // 270 with display at 90: (270 + 90) % 360 = 0, and (360 - 0) % 360 = 0. Back camera at 90
        // with display at 0: (90 - 0 + 360) % 360 = 90.
        int result = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                (360 - ((cameraInfo.orientation + degrees) % 360)) % 360 : ((cameraInfo.orientation - degrees) + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    /**
     * One instance is registered per surface; both act on the outer activity's camera fields.
     */
    public final class CameraSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // The preview must be stopped before it is moved to the changed surface.
            if (camera != null && cameraPreviewing) {
                camera.stopPreview();
                cameraPreviewing = false;
            }

            try {
                // With no camera open, this call throws into the catch below, so no preview starts
                // and cameraPreviewing stays false.
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                cameraPreviewing = true;
                setCameraDisplayOrientation(activity, cameraId, camera);
            } catch (Exception e) {
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                if (camera == null) camera = openFrontCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (camera != null) {
                List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
                supportedFocusModes.contains("auto");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Clearing the field and the flag lets the next surfaceCreated open the camera again.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                cameraPreviewing = false;
            }
        }
    }
}

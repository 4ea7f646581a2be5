/*
 * Fakes an incoming video call. onCreate reads a UserData from the "currentCall" extra, picks a
 * clip for type-0 entries, shows the name and avatar, starts ringing and vibration, and shows the
 * front camera on two surfaces. Both SurfaceCallback instances share the camera and previewing
 * fields. Picking up stops the ring, swaps the ringing layout for the call layout and loops the
 * chosen clip; declining or cutting goes back to MainActivity. pickGhostVideo must run before
 * loadPreviewImage, which sets the videoUri that setupVideoView reads later.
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
import com.bralalin.ghost_video_call.model.RingData;
import com.bralalin.ghost_video_call.model.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AppConstants;
import unnamed.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import unnamed.MainActivity2;
import unnamed.PreferenceStore;
import androidx.media3.common.Player;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

public class FaceTimeScreenActivity extends MainActivity2 {

    public Activity activityRef;
    public Camera camera;
    public RelativeLayout ringingScreen;
    public RelativeLayout callScreen;
    /**
     * True only between a startPreview and the next stopPreview or release; surfaceChanged reads
     * it to stop a running preview before rebinding the camera.
     */
    public boolean previewing;
    public SurfaceHolder previewHolder;
    /**
     * Set by pickGhostVideo; loadPreviewImage reads it only when ghostIndex is not 0.
     */
    public String ghostVideoName = "";
    /**
     * Filled once by loadPreviewImage and reused unchanged by setupVideoView when the call is
     * picked.
     */
    public String videoUri = "";
    public ImageView avatarImage;
    public TextView nameText;
    public UserData userData;
    public int ghostIndex = 0;
    /**
     * Number of extra stored clips for this user id; it stays 0 when PreferenceStore holds no
     * video list.
     */
    public int ghostCount = 0;
    public ArrayList<String> ghostVideoNames;
    public PowerManager.WakeLock wakeLock;
    public PowerManager powerManager;
    /**
     * Index of the camera openFrontCamera opened, passed to setCameraDisplayOrientation so it
     * reads that camera's sensor orientation.
     */
    public int cameraId = 0;
    public Vibrator vibrator;
    /**
     * Created here so the asset branch of startRinging can load data into it; the default-ringtone
     * branch releases it and replaces it.
     */
    public MediaPlayer ringtonePlayer;
    public VideoView videoView;
    public SurfaceView previewSurface;
    public SurfaceHolder shortPreviewHolder;
    public SurfaceView shortPreviewSurface;

    public FaceTimeScreenActivity() {
        this.activityRef = this;
        this.ringtonePlayer = new MediaPlayer();
    }

    /**
     * Turns the display rotation constant into degrees, then combines it with the sensor's
     * mounting angle so the preview shows upright.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraIndex, Camera targetCamera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0) {
            degrees = 0;
        } else if (rotation == Surface.ROTATION_90) {
            degrees = 90;
        } else if (rotation == Surface.ROTATION_180) {
            degrees = 180;
        } else if (rotation == Surface.ROTATION_270) {
            degrees = 270;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera the angle is mirrored: with orientation 270 and
            // a 90 degree display the result is 360 - (360 % 360) = 360, which % 360 gives 0.
            degrees = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back camera: with orientation 90 and display rotation 90 this gives (90 - 90 + 360)
            // % 360 = 0.
            degrees = ((info.orientation - degrees) + 360) % 360;
        }

        targetCamera.setDisplayOrientation(degrees);
    }

    /**
     * NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task, so none of the
     * call screens stay on the back stack; finish then closes this one.
     */
    public final void returnToMainScreen() {
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.showInterstitialByPriority();
        this.finish();
    }

    public Camera openFrontCamera() {
        Camera platformCamera;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        platformCamera = null;
        // The loop stops at the first front camera that opens, so no other one is left held, and
        // cameraId ends as that camera; null comes back when no front camera exists or none opens.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    platformCamera = Camera.open(camIdx);
                    cameraId = camIdx;
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return platformCamera;
    }

    public final void loadPreviewImage() {
        try {
            if (this.userData.getType() != 0) {
                this.videoUri = this.userData.getVideo();
            } else {
                // ghostIndex 0 means the bundled asset clip; any other index builds the path from
                // AppConstants.VIDEO_BASE_PATH and the picked name.
                if (this.ghostIndex == 0) {
                    this.videoUri = "file:///android_asset/video/" + this.userData.getVideo() + ".mp4";
                } else {
                    try {
                        this.videoUri = AppConstants.VIDEO_BASE_PATH + this.ghostVideoName;
                    } catch (Exception e) {
                        this.videoUri = "file:///android_asset/video/" + this.userData.getVideo() + ".mp4";
                        e.printStackTrace();
                    }
                }
            }
            this.videoView.setPreviewImage(Uri.parse(this.videoUri));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_screen_facetime);
        this.loadAds();
        // The extra must be present: getType is called on it right away, so a missing extra throws
        // NullPointerException.
        this.userData = (UserData) this.getIntent().getSerializableExtra("currentCall");
        if (this.userData.getType() == 0) {
            this.pickGhostVideo();
        }
        this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A proximity lock turns the screen off while something is near the sensor. Since it is
        // not reference counted, one release undoes any number of acquires, and releasing it while
        // it is not held does not throw.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Tag");
        this.wakeLock.setReferenceCounted(false);
        this.videoView = (VideoView) this.findViewById(R.id.videoView);
        this.previewSurface = (SurfaceView) this.findViewById(R.id.surfaceView);
        this.shortPreviewSurface = (SurfaceView) this.findViewById(R.id.surfaceViewShort);
        ringingScreen = (RelativeLayout) this.findViewById(R.id.screen1);
        callScreen = (RelativeLayout) this.findViewById(R.id.screen2);
        avatarImage = (ImageView) this.findViewById(R.id.imageView);
        nameText = (TextView) this.findViewById(R.id.txtName);
        nameText.setText(userData.getName());
        // A type-0 image with no file separator is taken as an asset name and loaded from
        // image/<name>.jpg. Every other image goes through Glide, center-cropped to a square of
        // R.integer.imageSize, with R.drawable.avatar meant as the fallback.
        if (userData.getType() == 0 && !userData.getImage().contains(File.separator)) {
            Bitmap bitmap = Utils.getBitmapFromAsset(getApplicationContext(), "image/" + userData.getImage() + ".jpg");
            avatarImage.setImageBitmap(bitmap);
        } else {
            int imageSize = getResources().getInteger(R.integer.imageSize);
            RequestOptions requestOptions = new RequestOptions().centerCrop().override(imageSize, imageSize);
            RequestBuilder requestBuilder = Glide.with(this).asBitmap().apply(requestOptions);
            requestBuilder.load(userData.getImage());
            requestBuilder.error(Glide.with(this).asBitmap().apply(requestOptions).load(R.drawable.avatar));
            requestBuilder.into(avatarImage);
        }
        previewHolder = previewSurface.getHolder();
        previewHolder.addCallback(new SurfaceCallback());
        // Push buffers is the surface type older platform versions need for a camera preview.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewSurface.setZOrderOnTop(false);
        shortPreviewHolder = shortPreviewSurface.getHolder();
        shortPreviewHolder.addCallback(new SurfaceCallback());
        shortPreviewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The small surface is drawn above the window, so it stays visible over the full-screen
        // video after the call is picked.
        shortPreviewSurface.setZOrderOnTop(true);
        // This runs after pickGhostVideo, so ghostIndex and ghostVideoName are already set.
        loadPreviewImage();
        startRinging();
        findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRingtoneAndVibration();
                returnToMainScreen();
            }
        });
        findViewById(R.id.btnPick).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                stopRingtoneAndVibration();
                // Acquired only once the call is answered, so the proximity screen-off applies
                // during the call and not while it rings.
                wakeLock.acquire();
                // The ringing layout and full-size camera
                // preview give way to the call layout and video.
                ringingScreen.setVisibility(View.GONE);
                callScreen.setVisibility(View.VISIBLE);
                previewSurface.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                // Uses the videoUri that loadPreviewImage built at start-up.
                setupVideoView();

            }
        });
        findViewById(R.id.btnCut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No stop call is needed here: onDestroy stops any ring or vibration still
                // running.
                returnToMainScreen();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check in releaseCamera makes this harmless when surfaceDestroyed has already
        // released the camera.
        releaseCamera();
        wakeLock.release();
        // Leaving while it still rings, by Back for one, ends the ring and the buzz too.
        stopRingtoneAndVibration();
        if (ringtonePlayer != null) {
            // The player is released last, after it has been stopped.
            ringtonePlayer.release();
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * vibrator stays null when the vibrate preference is off; ringtonePlayer can be null if
     * MediaPlayer.create failed in startRinging.
     */
    public final void stopRingtoneAndVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
    }

    public final void startRinging() {
        try {
            // The preference is stored as a string. A value of "2" selects element 2 of
            // Utils.getRingtoneList and loads ringtone/<path>.mp3 from assets. A value of "0"
            // plays the system default ringtone.
            int ringtoneType = Integer.parseInt(PreferenceStore.getString(getApplicationContext(), "ringtone", "0"));
            if (ringtoneType != 0) {
                RingData ringData = Utils.getRingtoneList().get(ringtoneType);
                AssetFileDescriptor assetFd = this.getAssets().openFd("ringtone/" + ringData.getPath() + ".mp3");
                ringtonePlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
                assetFd.close();
                ringtonePlayer.prepare();
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                ringtonePlayer.release();
                // MediaPlayer.create returns a player that is already prepared, so there is no
                // prepare call in this branch. If it returns null, the start call below throws and
                // the catch ignores it.
                ringtonePlayer = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                try {
                    // Scales the ring stream volume by the stream's maximum, so with a maximum of 7
                    // a level of 7 plays at 1.0 and a level of 3 at about 0.43.
                    float volume = (float) (((double) audioManager.getStreamVolume(AudioManager.STREAM_RING)) / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
                    ringtonePlayer.setVolume(volume, volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ringtonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the ringtone try block, so vibration starts even when the ringtone
        // fails. The pattern waits 1 s, vibrates 1 s, pauses 1 s, vibrates 1 s and pauses 1 s.
        // Repeat index 0 loops it until cancel.
        if (PreferenceStore.getBoolean(getApplicationContext(), "vibrate", true)) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{1000, 1000, 1000, 1000, 1000}, 0);
        }
    }

    public final void pickGhostVideo() {
        if (PreferenceStore.getVideos(getApplicationContext()).size() != 0) {
            // The stored list is indexed by id - 1, so user id 1 reads element 0.
            this.ghostCount = PreferenceStore.getVideos(getApplicationContext()).get(userData.getId() - 1).getCount();
        }
        this.ghostVideoNames = new ArrayList<>();
        // Element 0 is the bundled clip's name. For user id 3 with a count of 2 the list becomes
        // ghost_3, 3/ghost_3_1.mp4 and 3/ghost_3_2.mp4.
        this.ghostVideoNames.add("ghost_" + userData.getId());
        if (ghostCount == 0) {
            ghostVideoName = ghostVideoNames.get(0);
        } else {
            int i = 0;
            while (i < ghostCount) {
                i++;
                ghostVideoNames.add(userData.getId() + "/ghost_" + userData.getId() + "_" + i + ".mp4");
            }
            // nextInt(size) gives 0 through size - 1, so the bundled clip at index 0 can also be
            // chosen; with 3 names the index is 0, 1 or 2.
            ghostIndex = new Random().nextInt((ghostVideoNames.size() - 1) - 0 + 1) + 0;
            ghostVideoName = ghostVideoNames.get(ghostIndex);
        }
    }

    /**
     * Playback starts only in onPrepared, once the media is ready; REPEAT_MODE_ALL loops the clip
     * until the activity finishes.
     */
    public final void setupVideoView() {
        this.videoView.setMedia(Uri.parse(this.videoUri));
        this.videoView.setScaleType(ScaleType.CENTER_CROP);
        this.videoView.setRepeatMode(Player.REPEAT_MODE_ALL);
        this.videoView.requestFocus();
        this.videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared() {
                FaceTimeScreenActivity.this.videoView.start();
            }
        });
    }

    /**
     * One instance serves each of the two surfaces. Both act on the same camera field, so the
     * preview follows whichever surface last reported a change.
     */
    public final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // A running preview is stopped before the camera is pointed at the new holder.
            if (camera != null && previewing) {
                camera.stopPreview();
                previewing = false;
            }
            // With no front camera, camera is null here, so the call throws NullPointerException.
            // The empty catch swallows it and no preview appears.
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewing = true;
                // Orientation is set after startPreview, using the cameraId that openFrontCamera
                // stored.
                setCameraDisplayOrientation(FaceTimeScreenActivity.this, cameraId, camera);
            } catch (Exception unused) {
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // A camera the other surface already holds is kept.
                if (camera == null) {
                    camera = openFrontCamera();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (camera != null) {
                camera.getParameters().getSupportedFocusModes().contains("auto");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Either surface going away releases the shared camera. The other surface's callback
            // reopens it only when its own surfaceCreated runs again.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                previewing = false;
            }
        }
    }
}

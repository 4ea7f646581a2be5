package com.bralalin.ghost_video_call.activity.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Point;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.activity.MainActivity;
import com.bralalin.ghost_video_call.camera.RoundTextureView;
import com.bralalin.ghost_video_call.model.UserData;

import java.util.ArrayList;
import java.util.Random;

import unnamed.CameraCallback;
import unnamed.CameraPreview;
import unnamed.CallSlideListener;
import unnamed.AppConstants;
import unnamed.MainActivity2;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import androidx.media3.common.Player;
import unnamed.PreferenceStore;
import unnamed.Utils;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

public class DuoScreenActivity extends MainActivity2 implements ViewTreeObserver.OnGlobalLayoutListener, CameraCallback {

    //Reference to this activity
    public Activity activityRef = this;

    //Variables responsible for the selection of ghost/genuine videos
    public String ghostVideoName = "";
    public String videoUrl = "";
    public int ghostIndex = 0;
    public int ghostCount = 0;

    //The data associated with the call that will be made via the app
    public UserData callData;
    //List to store the ghost video paths
    public ArrayList<String> ghostPaths;

    //Variables for responding to all types of calls
    public ImageView pickButton;
    public RelativeLayout screen1Layout, screen2Layout;
    public TextView nameText;
    public Animation shakeAnimation;
    public Vibrator vibrator;
    public MediaPlayer ringtonePlayer = new MediaPlayer();

    //Video and preview views
    public VideoView videoView;
    public RoundTextureView roundTextureView;
    public SurfaceView surfaceView;

    //Proximity wake lock and the power manager
    public PowerManager.WakeLock wakeLock;
    public PowerManager powerManager;

    //Camera for the front-facing preview
    public CameraPreview previewSession;
    public SurfaceHolder surfaceHolder;
    public Camera camera;
    public int cameraId = 0;
    public Camera.Size previewSize;
    public boolean previewRunning;

    //When the activity is just created()
    @Override
    @SuppressLint({"InvalidWakeLockTag", "ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_duo);
        loadAds();

        //Get user data associated with the call
        callData = (UserData) getIntent().getSerializableExtra("currentCall");
        // Type 0 is the ghost call, and the video must be picked here because loadPreviewVideo
        // below reads ghostIndex and ghostVideoName.
        if (callData.getType() == 0) {
            chooseGhostVideo();
        }

        //Configuring power manager setup
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Tag");
        // Without reference counting, repeated acquire calls do not stack and the single release
        // in onDestroy drops the lock even if the call was never answered.
        wakeLock.setReferenceCounted(false);

        //Initializing the animation
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        //Assigning the components
        pickButton = findViewById(R.id.btnPick);
        videoView = findViewById(R.id.videoView);
        surfaceView = findViewById(R.id.surfaceView);
        screen1Layout = findViewById(R.id.screen1);
        screen2Layout = findViewById(R.id.screen2);
        nameText = findViewById(R.id.txtName);

        //Show the caller name and assign the camera preview surface
        nameText.setText(callData.getName());
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new PreviewSurfaceCallback());
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setZOrderOnTop(false);

        //Obtaining the round texture view
        roundTextureView = findViewById(R.id.textureView);

        //Loading the preview image of the video
        loadPreviewVideo();

        //Setting the ringtone
        startRingtone();

        //Start the animation
        pickButton.startAnimation(shakeAnimation);

        //Assign on touch listener
        pickButton.setOnTouchListener(new CallSlideListener(this) {
            //Decline a call
            @Override
            public void onDecline() {
                stopRingtone();
                goToMainActivity();
            }

            @Override
            public void onAnswer() {
                //Set up video here and stop the sound
                stopRingtone();

                //Acquire the proximity wake lock
                wakeLock.acquire();
                screen1Layout.setVisibility(View.GONE);
                screen2Layout.setVisibility(View.VISIBLE);
                // Hiding the surface view destroys its surface, so surfaceDestroyed releases the
                // camera it held before the round preview opens its own session.
                surfaceView.setVisibility(View.GONE);
                videoView.setVisibility( View.VISIBLE);
                //Set up the video preview
                roundTextureView.getViewTreeObserver().addOnGlobalLayoutListener(DuoScreenActivity.this);
                //Set up video view for playback
                setUpVideo();
            }
        });

        //Assign click listener
        findViewById(R.id.btnCut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMainActivity();
            }
        });

    }

    //When the activity is being destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // previewSession exists only after answering, while the wake lock and camera are released
        // unconditionally.
        if (previewSession != null) {
            previewSession.release();
        }
        wakeLock.release();
        releaseCamera();
        // Leaving while it still rings, by Back for one, ends the ring and the buzz too.
        stopRingtone();
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
    }

    @Override
    public void onGlobalLayout() {
        //Set up the preview for the texture view since the view has been laid out at this point
        roundTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        setUpPreview();
    }

    //Stopping the camera preview on pause
    @Override
    public void onPause() {
        // previewSession stays null until the call is answered, so pause and resume do nothing
        // before that.
        if (previewSession != null) {
            previewSession.stop();
        }
        super.onPause();
    }

    //Starting the camera again when the app resumes
    @Override
    public void onResume() {
        super.onResume();
        if (previewSession != null) {
            previewSession.start();
        }
    }

    //When the previews are started
    @Override
    public void onPreviewStarted(Camera camera, int facing, int rotation, boolean isMirror) {
        //Retrieve the preview size
        previewSize = camera.getParameters().getPreviewSize();
        //Update the texture view on the UI
        runOnUiThread(new Runnable() {   //We can only change application's UI through the main thread
            @Override
            public void run() {
                final ViewGroup.LayoutParams layoutParams = roundTextureView.getLayoutParams();
                // The preview size comes in sensor orientation, so width and height swap when
                // rotation is not a multiple of 180. With width 300 and a 640x480 preview,
                // rotation 0 gives height 225 and rotation 90 gives 400; multiplying before
                // dividing keeps integer precision.
                if (rotation % 180 == 0) {
                    layoutParams.height = layoutParams.width * previewSize.height / previewSize.width;
                } else {
                    layoutParams.height = layoutParams.width * previewSize.width / previewSize.height;
                }
                roundTextureView.setLayoutParams(layoutParams);
                // The corner radius is 15% of the shorter side, so a 400x300 view gets 45.
                roundTextureView.setRadius(Math.min(roundTextureView.getWidth(), roundTextureView.getHeight()) * 30 / 2 / 100);
                roundTextureView.applyRadius();
            }
        });
    }

    @Override
    public void onCameraError(Exception e) { }
    @Override
    public void onCameraClosed() { }
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) { }

    //Configuring the preview session
    public void setUpPreview() {
        CameraPreview.Builder builder = new CameraPreview.Builder();
        builder.cameraCallback(this);
        builder.cameraId(1);
        builder.previewView(roundTextureView);
        builder.previewViewSize(new Point(roundTextureView.getLayoutParams().width, roundTextureView.getLayoutParams().height));
        builder.rotation(getWindowManager().getDefaultDisplay().getRotation());
        previewSession = builder.build();
        previewSession.start();
    }

    //Setting up the front camera for capture
    public Camera openFrontCamera() {
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // The loop stops at the first front camera that opens, so no other one is left held, and
        // cameraId points at it; null is returned when none opens.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    cameraId = camIdx;
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return cam;
    }

    //Made for setting the landing screen for all types of calls
    public final void loadPreviewVideo() {
        try {
            if (callData.getType() == 0) {
                // ghostIndex 0 means the bundled asset video; any other index points at a
                // downloaded file under AppConstants.VIDEO_BASE_PATH.
                if (ghostIndex == 0) {
                    videoUrl = "file:///android_asset/video/" + callData.getVideo() + ".mp4";
                } else {
                    try {
                        videoUrl = AppConstants.VIDEO_BASE_PATH + ghostVideoName;
                    } catch (Exception e) {
                        videoUrl = "file:///android_asset/video/" + callData.getVideo() + ".mp4";
                        e.printStackTrace();
                    }
                }
            } else {
                // Non-ghost calls store a ready-to-use URI in getVideo, which is parsed as is.
                videoUrl = callData.getVideo();
            }
            videoView.setPreviewImage(Uri.parse(videoUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Made for camera preview
    public final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // surfaceChanged can fire more than once, so a running preview is stopped before the
            // display is swapped.
            if (camera != null && previewRunning) {
                camera.stopPreview();
                previewRunning = false;
            }
            // When camera is null these calls throw, and the empty catch leaves previewRunning
            // false.
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewRunning = true;
                setCameraDisplayOrientation(activityRef, cameraId, camera);
            } catch (Exception e) { }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                camera = openFrontCamera();
            } catch(Exception e) { e.printStackTrace(); }
            if (camera != null) {
                camera.getParameters().getSupportedFocusModes().contains("auto");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                previewRunning = false;
            }
        }
    }

    //Utility functions
    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public final void stopRingtone() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
    }

    //Setting the display rotation of the camera
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
            default:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int cameraDisplayOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is summed and then inverted. Orientation
            // 270 at display 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
            cameraDisplayOrientation = ((info.orientation + degrees) % 360);
            cameraDisplayOrientation = ((360 - cameraDisplayOrientation) % 360);
        } else {
            // Adding 360 before the modulo keeps the result non-negative, so back orientation 90
            // at display 180 gives 270.
            cameraDisplayOrientation = ((info.orientation - degrees) + 360) % 360;
        }
        camera.setDisplayOrientation(cameraDisplayOrientation);
    }

    //Picking a ghost video for the call
    public final void chooseGhostVideo() {
        if (PreferenceStore.getVideos(getApplicationContext()).size() != 0) {
            // Call ids are 1-based, so id 1 reads entry 0 of the stored video list; an empty list
            // leaves ghostCount at 0.
            ghostCount = PreferenceStore.getVideos(getApplicationContext()).get(callData.getId() - 1).getCount();
        }

        ghostPaths = new ArrayList<>();
        ghostPaths.add("ghost_" + callData.getId());
        // Index 0 is always the bundled "ghost_<id>" entry, so with ghostCount 3 the list holds 4
        // paths and nextInt(4) yields 0 to 3, where 0 falls back to the asset video.
        if (ghostCount != 0) {
            for (int i = 0; i < ghostCount; i++)
                ghostPaths.add(callData.getId() + "/ghost_" + callData.getId() + "_" + (i + 1) + ".mp4");

            int min = 0;
            int max = ghostPaths.size() - 1;
            Random random = new Random();
            ghostIndex = random.nextInt((max - min) + 1) + min;
            ghostVideoName = ghostPaths.get(ghostIndex);
        }
        else {
            ghostVideoName = ghostPaths.get(0);
        }
    }

    public final void setUpVideo() {
        shakeAnimation.cancel();
        videoView.setMedia(Uri.parse(videoUrl));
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

    public final void startRingtone() {
        try {
            // The default "0" selects the system ringtone; any other value indexes RingtoneList. A
            // parse or asset failure is caught below, skipping the sound but still allowing
            // vibration.
            int resID = Integer.parseInt(PreferenceStore.getString(getApplicationContext(), "ringtone", "0"));
            if (resID != 0) {
                String ringName = Utils.getRingtoneList().get(resID).getPath();
                AssetManager am = getApplicationContext().getAssets();
                AssetFileDescriptor afd = am.openFd("ringtone/" + ringName + ".mp3");
                ringtonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                ringtonePlayer.prepare();
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                ringtonePlayer.release();
                ringtonePlayer = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                try {
                    int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    // The current ring stream volume is scaled by the stream's maximum, so with a
                    // maximum of 7 a level of 7 plays at 1.0 and a level of 3 plays at about 0.43.
                    double volume = (double) ringVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    ringtonePlayer.setVolume((float) volume, (float) volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ringtonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (PreferenceStore.getBoolean(getApplicationContext(), "vibrate", true)) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            long[] pattern = {1000, 1000, 1000, 1000, 1000};
            // Repeat index 0 loops the whole pattern of one-second waits and buzzes until
            // stopRingtone cancels it.
            vibrator.vibrate(pattern, 0);
        }
    }

    //Go back home
    public final void goToMainActivity() {
        Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Clearing the task means Back from the main screen cannot return to this call screen.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
        // The interstitial is requested after this screen finishes, so the ad is not shown over
        // the call.
        finish();
        showInterstitialByPriority();
    }
}

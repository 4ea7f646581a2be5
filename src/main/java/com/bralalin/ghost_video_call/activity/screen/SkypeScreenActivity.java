/*
 * Plays a simulated incoming video call: an incoming screen rings, vibrates and shows the caller's
 * name, initial and a preview frame over a live front-camera preview. Answering swaps to a call
 * screen with a running timer and a looping video. onCreate runs prepareVideoList before
 * setPreviewImage, because the random videoIndex and videoName it sets decide the videoUri that
 * startCall later plays. Two SurfaceCallback instances, one per SurfaceView, share the single
 * camera and isPreviewing fields. Declining or hanging up restarts the main activity in a fresh
 * task and then asks for an interstitial ad.
 */
package com.bralalin.ghost_video_call.activity.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.activity.MainActivity;
import com.bralalin.ghost_video_call.model.UserData;

import java.util.ArrayList;
import java.util.Random;

import unnamed.AppConstants;
import unnamed.MainActivity2;
import androidx.media3.common.Player;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import unnamed.PreferenceStore;
import unnamed.Utils;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

public class SkypeScreenActivity
  extends MainActivity2
{
  public Activity selfActivity = this;
  public Chronometer timer;
  
  public Camera camera;
  /**
   * Set only after startPreview succeeds, so surfaceChanged stops a preview only when one is
   * actually running.
   */
  public boolean isPreviewing;
  public SurfaceView surfaceView,surfaceViewShort;
  public SurfaceHolder surfaceHolder,shortSurfaceHolder;
  public RelativeLayout incomingScreen;
  public RelativeLayout callScreen;
  public com.devbrackets.android.exomedia.ui.widget.VideoView videoView;
  
  public UserData userData;
  
  public TextView nameText,durationText;
  public TextView firstCharText;
  
  /**
   * videoName and videoIndex are filled by prepareVideoList; index 0 means the bundled asset
   * video, any other index means a downloaded one under AppConstants.VIDEO_BASE_PATH.
   */
  public String videoName = "";
  public String videoUri = "";
  public int videoIndex = 0;
  public ArrayList<String> videoPaths;
  /**
   * Number of extra videos stored for this caller; it stays 0 when the stored video list is empty.
   */
  public int ghostCount = 0;
  /**
   * Id of the camera openFrontCamera opened, used by setCameraOrientation; it stays 0 when no
   * front camera opens.
   */
  public int cameraId = 0;
  
  public Vibrator vibrator;
  /**
   * Created here so startRingtone can call setDataSource on it directly for bundled ringtones.
   */
  public MediaPlayer ringtonePlayer = new MediaPlayer();
  
  public PowerManager mPowerManager;
  public PowerManager.WakeLock mWakeLock;
  
  @Override
  @SuppressLint("InvalidWakeLockTag")
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_screen_skype);
    loadAds();
    
    // The calling activity must pass a UserData under "currentCall"; every later step reads it.
    userData = ((UserData)getIntent().getSerializableExtra("currentCall"));
    
    // Only type 0 callers use bundled or downloaded ghost videos; other types play
    // userData.getVideo() as given.
    if (userData.getType() == 0) {
      prepareVideoList();
    }
    mPowerManager = ((PowerManager)getSystemService(POWER_SERVICE));
    // The proximity lock blanks the screen when the phone is held to the ear. Because it is not
    // reference counted, a second acquire needs no matching release, and the single release in
    // onDestroy frees it.
    mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Tag");
    mWakeLock.setReferenceCounted(false);
    
    timer = ((Chronometer)findViewById(R.id.mChronometer));
    
    videoView = ((com.devbrackets.android.exomedia.ui.widget.VideoView)findViewById(R.id.videoView));
    surfaceView = ((SurfaceView)findViewById(R.id.surfaceView));
    surfaceViewShort = ((SurfaceView)findViewById(R.id.surfaceViewShort));
    incomingScreen = ((RelativeLayout)findViewById(R.id.screen1));
    callScreen = ((RelativeLayout)findViewById(R.id.screen2));
    
    nameText = ((TextView)findViewById(R.id.txtName));
    firstCharText = ((TextView)findViewById(R.id.txtFirstChar));
    durationText = ((TextView)findViewById(R.id.txtDuration));
    String str = userData.getName();
    nameText.setText(userData.getName());
    firstCharText.setText(str.charAt(0) + "");
    
    surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(new SurfaceCallback());
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    surfaceView.setZOrderOnTop(false);
    
    shortSurfaceHolder = surfaceViewShort.getHolder();
    shortSurfaceHolder.addCallback(new SurfaceCallback());
    shortSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    surfaceViewShort.setZOrderOnTop(true);
    
    // Must run after the views are bound and after prepareVideoList, since it reads videoIndex and
    // videoName and writes videoUri.
    setPreviewImage();
    startRingtone();
    
    findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        stopAlerts();
        returnToMain();
      }
    });
    findViewById(R.id.btnPick).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        stopAlerts();
        // Held from answering until onDestroy, so the screen turns off near the face only during
        // the call.
        mWakeLock.acquire();
        incomingScreen.setVisibility(View.GONE);
        callScreen.setVisibility(View.VISIBLE);
        // Hiding surfaceView destroys its surface, and that callback releases the camera shared
        // with the small preview.
        surfaceView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        
        startCall();
      }
    });
    // A second answer button with the same steps as btnPick.
    findViewById(R.id.btnPick1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        stopAlerts();
        mWakeLock.acquire();
        incomingScreen.setVisibility(View.GONE);
        callScreen.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        
        startCall();
      }
    });
    // Hang-up on the call screen; the ring was already stopped when the call was answered.
    findViewById(R.id.btnCut).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        returnToMain();
      }
    });
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    releaseCamera();
    mWakeLock.release();
    // Leaving while it still rings, by Back for one, ends the ring and the buzz too.
    stopAlerts();
    if (ringtonePlayer != null) {
      ringtonePlayer.release();
    }
  }
  
  /**
   * Nulling the field lets the surface callbacks and onDestroy tell that no camera is held.
   */
  public final void releaseCamera()
  {
    if (camera != null)
    {
      camera.release();
      camera = null;
    }
  }
  
  /**
   * Both checks let this run before startRingtone has set anything up, or twice, as decline
   * followed by onDestroy does.
   */
  public final void stopAlerts()
  {
    if (vibrator != null) {
      vibrator.cancel();
    }
    if (ringtonePlayer != null) {
      ringtonePlayer.stop();
    }
  }
  
  public final void startRingtone()
  {
    try
    {
      // A stored "0", or no stored value, selects the system default ringtone; any other value
      // indexes the app's bundled ringtone list.
      int i = Integer.parseInt(PreferenceStore.getString(getApplicationContext(), "ringtone", "0"));
      if (i != 0)
      {
        // For example, a stored "2" loads the asset "ringtone/<path of entry 2>.mp3".
        String path = Utils.getRingtoneList().get(i).getPath();
        AssetFileDescriptor descriptor = getAssets().openFd("ringtone/" + path + ".mp3");
        ringtonePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        descriptor.close();
        ringtonePlayer.prepare();
      }
      else
      {
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // MediaPlayer.create returns an already prepared player, so no prepare call is needed. It
        // replaces the instance created with the field, which is released.
        ringtonePlayer.release();
        ringtonePlayer = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        try
        {
          // For example, a stream volume of 4 out of 7 gives 4 / 7.0 ≈ 0.571 as the player gain.
          float volume = (float)(audioManager.getStreamVolume(AudioManager.STREAM_RING) / (double)audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
          ringtonePlayer.setVolume(volume, volume);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      // Any failure in loading, preparing or starting is only logged, so the screen still opens
      // without a ring.
      ringtonePlayer.start();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Vibration defaults to on when the preference was never saved.
    if (PreferenceStore.getBoolean(getApplicationContext(), "vibrate", true))
    {
      vibrator = ((Vibrator)getSystemService(VIBRATOR_SERVICE));
      // With a repeat index of 0 the one-second off and on pattern loops from its start until
      // stopAlerts cancels it.
      vibrator.vibrate(new long[] { 1000L, 1000L, 1000L, 1000L, 1000L }, 0);
    }
  }
  
  public final void setPreviewImage()
  {
    try
    {
      if (userData.getType() != 0)
      {
        videoUri = userData.getVideo();
      }
      else
      {
        // Index 0 is the bundled asset "ghost_<id>.mp4". Other indexes use the relative path in
        // videoName, such as "3/ghost_3_2.mp4", under the downloaded-video base path.
        if (videoIndex == 0) {
          videoUri = ("file:///android_asset/video/" + userData.getVideo() + ".mp4");
        } else {
          try
          {
            videoUri = (AppConstants.VIDEO_BASE_PATH + videoName);
          }
          catch (Exception localException)
          {
            videoUri = ("file:///android_asset/video/" + userData.getVideo() + ".mp4");
            localException.printStackTrace();
          }
        }
      }
      // Any failure while building or setting the preview URI is only logged, and the incoming
      // screen shows no preview frame.
      videoView.setPreviewImage(Uri.parse(videoUri));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  /**
   * Turns the screen rotation into degrees and combines it with the camera's sensor orientation to
   * get the preview display rotation.
   */
  public static void setCameraOrientation(Activity paramActivity, int paramInt, Camera paramCamera)
  {
    Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(paramInt, localCameraInfo);
    int i = 0;
    switch (paramActivity.getWindowManager().getDefaultDisplay().getRotation())
    {
    case Surface.ROTATION_0: 
      i = 0;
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
    // The front camera preview is mirrored, so its rotation is compensated the other way
    if (localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // For example, a front sensor at 270 with the screen at 90 gives (360 - (90 + 270) % 360) %
      // 360 = 0.
      i = (360 - (i + localCameraInfo.orientation) % 360) % 360;
    } else {
      // For example, a back sensor at 90 with the screen at 0 gives (90 - 0 + 360) % 360 = 90.
      i = (localCameraInfo.orientation - i + 360) % 360;
    }
    paramCamera.setDisplayOrientation(i);
  }
  
  public final void prepareVideoList()
  {
    if (PreferenceStore.getVideos(getApplicationContext()).size() != 0) {
      // Caller ids start at 1, so id 1 reads stored entry 0.
      ghostCount = PreferenceStore.getVideos(getApplicationContext()).get(userData.getId() - 1).getCount();
    }
    videoPaths = new ArrayList<>();
    videoPaths.add("ghost_" + userData.getId());
    if (ghostCount != 0)
    {
      for (int i = 0; i < ghostCount; i++)
      {
        // Entries after the first are relative paths numbered from 1 to ghostCount, such as
        // "4/ghost_4_1.mp4" for id 4.
        videoPaths.add(userData.getId() + "/ghost_" + userData.getId() + "_" + (i + 1) + ".mp4");
      }
      // Pick one of the listed videos at random
      videoIndex = new Random().nextInt(videoPaths.size() - 1 - 0 + 1) + 0;
      // With ghostCount 2 the list holds 3 entries, and nextInt(3) picks index 0, 1 or 2, where 0
      // is the bundled video.
      videoName = videoPaths.get(videoIndex);
    }
    else
    {
      // With no extra videos, videoIndex stays 0, so setPreviewImage uses the bundled asset.
      videoName = videoPaths.get(0);
    }
  }
  
  /**
   * Camera.open throws a RuntimeException when a camera cannot be opened, such as one already in
   * use; that is logged, and the search goes on to the next id.
   */
  public Camera openFrontCamera()
  {
    Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
    Camera localCamera = null;
    int i = Camera.getNumberOfCameras();
    for (int j = 0; j < i; j++)
    {
      Camera.getCameraInfo(j, localCameraInfo);
      // The loop stops at the first front-facing camera that opens, so no other one is left held,
      // and its id is kept in cameraId. The result is null if none opens.
      if (localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        try
        {
          localCamera = Camera.open(j);
          cameraId = j;
          break;
        }
        catch (RuntimeException localRuntimeException)
        {
          localRuntimeException.printStackTrace();
        }
      }
    }
    return localCamera;
  }
  
  public final void startCall()
  {
    durationText.setVisibility(View.GONE);
    timer.setVisibility(View.VISIBLE);
    // Setting the base to the current elapsed time makes the displayed call duration start at
    // 00:00.
    timer.setBase(SystemClock.elapsedRealtime());
    timer.start();
    
    videoView.setMedia(Uri.parse(videoUri));
    videoView.setScaleType(ScaleType.CENTER_CROP);
    // Repeat-all mode loops the video for as long as the call screen is open.
    videoView.setRepeatMode(Player.REPEAT_MODE_ALL);
    videoView.requestFocus();
    // Playback starts only once the media is prepared, because setMedia loads asynchronously.
    videoView.setOnPreparedListener(new OnPreparedListener()
    {
      @Override
      public void onPrepared()
      {
        videoView.start();
      }
    });
  }
  
  public final void returnToMain()
  {
    Intent localIntent = new Intent(getApplicationContext(), MainActivity.class);
    // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so the main activity
    // becomes the only one in the task.
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(localIntent);
    finish();
    
    // Called after finish, so the ad is requested while the main activity is coming up.
    showInterstitialByPriority();
  }
  
  /**
   * One instance is attached to each surface. Whichever surface changes last becomes the preview
   * target of the shared camera.
   */
  public final class SurfaceCallback
    implements SurfaceHolder.Callback
  {
    public SurfaceCallback() {}
    
    @Override
    public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
    {
      // Preview must be stopped before the display target is changed, so the surface switch or
      // resize can restart it cleanly.
      if ((camera != null) && (isPreviewing))
      {
        camera.stopPreview();
        isPreviewing = false;
      }
      // Any failure here, including when no camera was opened, is ignored, and isPreviewing stays
      // false.
      try
      {
        camera.setPreviewDisplay(paramSurfaceHolder);
        camera.startPreview();
        isPreviewing = true;
        SkypeScreenActivity.setCameraOrientation(SkypeScreenActivity.this, cameraId, camera);
      }
      catch (Exception localException) {}
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
    {
      try
      {
        // A camera the other surface already holds is kept.
        if (camera == null) {
          camera = openFrontCamera();
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      if (camera != null) {
        camera.getParameters().getSupportedFocusModes().contains("auto");
      }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
    {
      // Destroying either surface releases the shared camera and clears the preview flag for both
      // callbacks.
      if (camera != null)
      {
        camera.stopPreview();
        camera.release();
        camera = null;
        isPreviewing = false;
      }
    }
  }
}

/*
 * Implemented by the screen that shows the camera; CameraPreview reports through these instead of
 * throwing.
 */
package unnamed;

import android.hardware.Camera;

/**
 * What a CameraPreview reports: the preview started, an error, the camera closed, and each
 * preview frame.
 */
public interface CameraCallback {

    /**
     * rotation is the display orientation in degrees given to the camera, so 90 or 270 means the
     * preview size is seen with width and height swapped.
     */
    void onPreviewStarted(Camera camera, int facing, int rotation, boolean isMirror);

    void onCameraError(Exception e);

    /**
     * Called by release after the camera is let go, even when releasing reported an error first.
     */
    void onCameraClosed();

    void onPreviewFrame(byte[] data, Camera camera);
}

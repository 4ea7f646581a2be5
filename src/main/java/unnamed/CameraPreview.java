/*
 * Wraps the old Camera API for one TextureView: build fixes the camera id, view, size hint,
 * display rotation and callback, then start, stop and release drive the camera. start opens the
 * camera once, sets its display orientation and a preview size matched to the view, and starts the
 * preview either at once or when the view's surface becomes available through the listener. Frames
 * are passed straight to the callback. A failed open releases the half-opened camera, so camera
 * stays null and a later start tries again.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.util.List;

/**
 * A camera preview shown in a TextureView: start opens the camera (the given id, or camera 0 when
 * there is no such camera), sizes and turns the preview for the view and the display rotation and
 * starts it once the view's surface exists; stop pauses it, release closes the camera. Everything
 * is reported to the CameraCallback, errors included, and nothing is thrown.
 */
public final class CameraPreview implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    private final CameraCallback cameraCallback;
    private final int specificCameraId;
    private final TextureView previewView;
    private final Point previewViewSize;
    /**
     * A Surface.ROTATION_ constant, 0 to 3, not degrees.
     */
    private final int rotation;

    /**
     * Null until openCamera succeeds and again after release; every other method checks it first.
     */
    private Camera camera;
    private int facing;
    private int displayOrientation;
    private boolean isMirror;

    private CameraPreview(Builder builder) {
        cameraCallback = builder.cameraCallback;
        specificCameraId = builder.cameraId;
        previewView = builder.previewView;
        previewViewSize = builder.previewViewSize;
        rotation = builder.rotation;
    }

    public void start() {
        try {
            // An already open camera is reused, so start after stop only restarts the preview.
            if (camera == null) {
                openCamera();
            }
            previewView.setSurfaceTextureListener(this);
            // When the surface is not ready yet, onSurfaceTextureAvailable starts the preview
            // later through the listener set above.
            if (previewView.isAvailable()) {
                startPreview(previewView.getSurfaceTexture());
            }
        } catch (Exception e) {
            cameraCallback.onCameraError(e);
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        try {
            // Stops frames but keeps the camera open and configured.
            camera.stopPreview();
        } catch (Exception e) {
            cameraCallback.onCameraError(e);
        }
    }

    public void release() {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            // Clears the frame callback before release so no more frames are delivered.
            camera.setPreviewCallback(null);
            camera.release();
        } catch (Exception e) {
            cameraCallback.onCameraError(e);
        }
        // Cleared even when a call above failed, so the next start opens the camera afresh.
        camera = null;
        cameraCallback.onCameraClosed();
    }

    private void openCamera() {
        // Falls back to camera 0 when the id is not below the camera count, for example id 1 on a
        // device with one camera.
        int cameraId = specificCameraId < Camera.getNumberOfCameras() ? specificCameraId : 0;
        Camera opened = Camera.open(cameraId);
        if (opened == null) {
            throw new RuntimeException("Camera " + cameraId + " could not be opened");
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            facing = info.facing;
            // Surface.ROTATION_0..270 are 0..3. Front cameras are mirrored, so their angle is
            // inverted: orientation 270 at ROTATION_0 gives 90, a back camera's 90 gives 90 too.
            int degrees = rotation * 90;
            isMirror = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (isMirror) {
                displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                // A back camera with orientation 90 at ROTATION_90 gives (90 - 90 + 360) % 360 =
                // 0, so the preview is not turned.
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            opened.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = opened.getParameters();
            Camera.Size size = pickPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                opened.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // Released before rethrowing so the device is not left open while the camera field is
            // still null.
            opened.release();
            throw e;
        }
        camera = opened;
    }

    /**
     * The supported size closest in aspect ratio to the view, then closest in width; null (the
     * camera's default) when the view has no size yet.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        // A positive size hint from the builder wins; otherwise the view's current width and
        // height are used, which are 0 before layout.
        int viewWidth = previewViewSize != null && previewViewSize.x > 0 ? previewViewSize.x : previewView.getWidth();
        int viewHeight = previewViewSize != null && previewViewSize.y > 0 ? previewViewSize.y : previewView.getHeight();
        if (sizes == null || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        // Preview sizes are in sensor orientation, so a turned preview compares the view turned.
        if (displayOrientation % 180 != 0) {
            int swap = viewWidth;
            viewWidth = viewHeight;
            viewHeight = swap;
        }
        // Example: a 1080 x 1920 view turned by 90 becomes 1920 x 1080, ratio 1.78, so 1280 x 720
        // beats 640 x 480 at 1.33.
        float ratio = (float) viewWidth / viewHeight;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // The first size is taken as a starting point without comparison.
            if (best == null) {
                best = size;
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - ratio);
            float bestDiff = Math.abs((float) best.width / best.height - ratio);
            // Ratios within 0.01 of each other count as equal, and the width nearer the view's
            // then decides.
            if (diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f
                    && Math.abs(size.width - viewWidth) < Math.abs(best.width - viewWidth))) {
                best = size;
            }
        }
        return best;
    }

    private void startPreview(SurfaceTexture surface) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            // Registers this object so each frame goes through onPreviewFrame to the callback.
            camera.setPreviewCallback(this);
            camera.startPreview();
            cameraCallback.onPreviewStarted(camera, facing, displayOrientation, isMirror);
        } catch (Exception e) {
            cameraCallback.onCameraError(e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops the preview but keeps the camera; returning true lets the view release the surface
        // texture itself.
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        cameraCallback.onPreviewFrame(data, camera);
    }

    /**
     * Collects the camera id, the view and its size, the display rotation and the callback.
     */
    public static final class Builder {

        private CameraCallback cameraCallback;
        private int cameraId;
        private TextureView previewView;
        private Point previewViewSize;
        private int rotation;

        public Builder cameraCallback(CameraCallback cameraCallback) {
            this.cameraCallback = cameraCallback;
            return this;
        }

        public Builder cameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public Builder previewView(TextureView previewView) {
            this.previewView = previewView;
            return this;
        }

        public Builder previewViewSize(Point previewViewSize) {
            this.previewViewSize = previewViewSize;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public CameraPreview build() {
            return new CameraPreview(this);
        }
    }
}

/*
 * Drives the call screen's touch listeners with synthetic events and runs CameraPreview against
 * Robolectric's camera shadow. touch sends a down, a single move and an up to a fresh View. It
 * returns the vertical translation seen mid-gesture and checks that release puts the view back to
 * zero. The anonymous subclasses append each callback to the shared calls buffer, and each test
 * compares that buffer with the expected order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CallGestureTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder calls = new StringBuilder();

    /** Down, move and up dx, dy pixels away (density 1, so 60 px); returns the translation while moving. */
    private float touch(View.OnTouchListener listener, float dx, float dy) {
        View view = new View(context);
        // Every gesture starts at (300, 500), so only dx and dy matter; the event times are 0, 10
        // and 20 ms.
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        listener.onTouch(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300 + dx, 500 + dy, 0));
        float moved = view.getTranslationY();
        listener.onTouch(view, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300 + dx, 500 + dy, 0));
        assertEquals(0, view.getTranslationY(), 0.01f);
        return moved;
    }

    @Test
    public void slideUpAnswersSlideDownDeclinesTapDoesNeither() {
        CallSlideListener slide = new CallSlideListener(context) {
            @Override
            public void onAnswer() {
                calls.append("answer ");
            }

            @Override
            public void onDecline() {
                calls.append("decline ");
            }
        };
        // During an upward drag the view follows the finger by -100. A 100 px drag up answers, 100
        // down declines, and 10 triggers neither.
        assertEquals(-100, touch(slide, 0, -100), 0.01f);
        touch(slide, 0, 100);
        touch(slide, 0, 10);
        assertEquals("answer decline ", calls.toString());

        SwipeTouchListener swipe = new SwipeTouchListener(context) {
            @Override
            public void onSwipe() {
                calls.append("swipe ");
            }
        };
        // The buffer is cleared so only swipe callbacks are compared.
        calls.setLength(0);
        touch(swipe, 100, 0);
        // A 5, 5 move is too short to count as a swipe.
        touch(swipe, 5, 5);
        assertEquals("swipe ", calls.toString());
    }

    @Test
    public void previewStartsOnTheFrontCameraOnceTheSurfaceExistsAndReleaseClosesIt() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        // Camera 0 gets a default CameraInfo and camera 1 is the front camera at 270, so
        // cameraId(1) is what selects the front one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, info);
        TextureView textureView = new TextureView(context);
        CameraPreview preview = new CameraPreview.Builder()
                .cameraCallback(new CameraCallback() {
                    @Override
                    public void onPreviewStarted(Camera camera, int facing, int rotation, boolean isMirror) {
                        calls.append("started ").append(facing).append(' ').append(rotation).append(' ').append(isMirror)
                                .append(' ').append(camera.getParameters().getPreviewSize().width).append(' ');
                    }

                    @Override
                    public void onCameraError(Exception e) {
                        calls.append("error ").append(e).append(' ');
                    }

                    @Override
                    public void onCameraClosed() {
                        calls.append("closed");
                    }

                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) { }
                })
                .cameraId(1).previewView(textureView).previewViewSize(new Point(300, 400))
                .rotation(Surface.ROTATION_0).build();
        preview.start();
        // start opens camera 1 but reports nothing until a surface exists.
        assertEquals("", calls.toString());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Handing the listener a surface is what starts the preview. release then closes the
        // camera, which gives the closed callback.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 300, 400);
        preview.release();
        // Front camera at 270 on an upright display turns by 90, so a 300x400 view is 400x300 to
        // the sensor and takes 320x240, the closest of the 4:3 sizes.
        assertEquals("started 1 90 true 320 closed", calls.toString());
    }
}

/*
 * Turns a touch gesture into one onSwipe call by comparing the straight-line distance between the
 * down and up points with a threshold scaled by screen density.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that calls onSwipe when the finger is lifted at least 60 dp away, in any
 * direction, from where it went down; a tap does nothing.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {

    private final float threshold;
    private float startX;
    private float startY;

    public SwipeTouchListener(Context context) {
        // This is 60 dp in pixels, so at density 2.0 the threshold is 120 px.
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public abstract void onSwipe();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = event.getRawX();
            startY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getRawX() - startX, event.getRawY() - startY) >= threshold) {
            onSwipe();
        }
        // Returning true for every event, DOWN included, makes the view keep delivering the rest
        // of the gesture.
        return true;
    }
}

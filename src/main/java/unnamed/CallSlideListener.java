/*
 * Turns a vertical drag on a button into answer or decline callbacks that subclasses supply.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a call button: the button follows the finger up and down, and on release a
 * slide up of at least 60 dp answers, a slide down of at least 60 dp declines; anything shorter
 * puts the button back and does nothing.
 */
public abstract class CallSlideListener implements View.OnTouchListener {

    private final float threshold;
    private float startY;

    public CallSlideListener(Context context) {
        // 60 dp in pixels: with density 2.0 the slide must cover 120 px.
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public abstract void onAnswer();

    public abstract void onDecline();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates, since the view itself moves under the finger.
        float distance = event.getRawY() - startY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taken on press; the distance computed before the switch is not read on this
                // event.
                startY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationY(distance);
                break;
            case MotionEvent.ACTION_UP:
                view.setTranslationY(0);
                // Up is negative on screen: a release 130 px above the press gives -130, which
                // answers at a 120 px threshold; exactly the threshold also counts.
                if (distance <= -threshold) {
                    onAnswer();
                } else if (distance >= threshold) {
                    onDecline();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setTranslationY(0);
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this listener.
        return true;
    }
}

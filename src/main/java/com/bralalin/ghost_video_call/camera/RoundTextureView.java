/*
 * Clips a TextureView to a rounded rectangle through a view outline; setRadius only stores the
 * value, and applyRadius installs the outline and turns clipping on.
 */
package com.bralalin.ghost_video_call.camera;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A TextureView whose corners are cut round: setRadius sets the corner radius in pixels and
 * applyRadius clips the view to a rounded rectangle of that radius.
 */
public class RoundTextureView extends TextureView {

    /**
     * Corner radius in pixels, 0 until set, which gives square corners; the outline reads it each
     * time it is built, so a later setRadius shows at the next outline update.
     */
    private int radius;

    public RoundTextureView(Context context) {
        this(context, null);
    }

    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void applyRadius() {
        // The outline is asked for again at every layout, so it follows later size changes.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        invalidateOutline();
    }
}

/*
 * ImageView subclass that clips its own drawing to a circle: onDraw rebuilds one reused Path from
 * the current size and draws the normal image through it.
 */
package com.obrevik.imp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is drawn clipped to the largest centred circle. Clipping happens at
 * draw time, so any drawable or bitmap set later is rounded as well.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        clipPath.reset();
        // Recomputed on each draw so size changes apply; a 120 by 80 view gets centre (60, 40) and
        // radius 40, which cuts off the wider sides.
        clipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring drops the clip, so what the View draws after onDraw is not cut.
        canvas.restoreToCount(saved);
    }
}

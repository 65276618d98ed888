/*
 * An ImageView that keeps its height equal to its width divided by a target ratio, and notifies
 * registered actions whenever its size changes. It remembers the last image it was given through
 * weak references. On detach it releases that image, and on re-attach it restores it if the image
 * is still reachable. The lockRefs flag stops the clearing calls made during detach from wiping
 * out the remembered references.
 */
package com.obrevik.imp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrevik.imp.ui.IAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FixedRatioImageView extends ImageView {

    private final List<IAction> onSizechangedListeners = new ArrayList<IAction>();
    /**
     * Width divided by height; 0 switches the resizing off. For example, a ratio of 2.0 with a
     * width of 400 gives a height of 200.
     */
    private double targetRatio = 1;
    /**
     * Held weakly so this view alone does not keep an image alive. After either setter returns, at
     * most one of the two references is set.
     */
    private WeakReference<Bitmap> lastBitmap;
    private WeakReference<Drawable> lastDrawable;
    /**
     * True only while onDetachedFromWindow is clearing the image.
     */
    private boolean lockRefs = false;

    public FixedRatioImageView(final Context context) {
        super(context);
    }

    public FixedRatioImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Listeners run before the height change is scheduled and see the raw new and old sizes.
        for (final IAction action : onSizechangedListeners)
            action.doAction(w, h, oldw, oldh);
        if (targetRatio != 0) {
            // The cast truncates, so a width of 333 with a ratio of 2.0 gives a height of 166.
            final int nh = (int) (w / targetRatio);
            // Posted, so the layout-params change and requestLayout run after the current
            // size-change callback returns.
            post(new Runnable() {
                public void run() {
                    getLayoutParams().height = nh;
                    requestLayout();
                }
            });
        }
    }

    public double getTargetRatio() {
        return targetRatio;
    }

    public void setTargetRatio(double targetRatio) {
        this.targetRatio = targetRatio;
    }

    public void addOnSizeChangedListener(IAction listener) {
        onSizechangedListeners.add(listener);
    }

    public void removeOnSizeChangedListener(IAction listener) {
        onSizechangedListeners.remove(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A drawable is restored in preference to a bitmap. get() returns null if the image has
        // been collected, which leaves the view empty.
        if (lastDrawable != null) {
            setImageDrawable(lastDrawable.get());
        } else if (lastBitmap != null) {
            setImageBitmap(lastBitmap.get());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Locking the references lets the two null setters below clear the displayed image while
        // keeping what is needed to restore it on re-attach.
        lockRefs = true;
        setImageBitmap(null);
        setImageDrawable(null);
        super.onDetachedFromWindow();
        lockRefs = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each call made from outside replaces the remembered image. Passing null forgets it, and
        // the other kind of reference is dropped too.
        if (!lockRefs) {
            if (lastDrawable != null) {
                lastDrawable.clear();
                lastDrawable = null;
            }
            if (drawable != null)
                lastDrawable = new WeakReference<>(drawable);
            if (lastBitmap != null) {
                lastBitmap.clear();
                lastBitmap = null;
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (!lockRefs) {
            if (lastBitmap != null) {
                lastBitmap.clear();
                lastBitmap = null;
            }
            if (bitmap != null)
                lastBitmap = new WeakReference<>(bitmap);
            if (lastDrawable != null) {
                lastDrawable.clear();
                lastDrawable = null;
            }
        }
    }
}

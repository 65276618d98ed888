/*
 * Static drawing helpers for list pictures. One tints a drawable in place with a colour filter.
 * The others lay a vertical black gradient behind an ImageView as its background; both gradient
 * methods share setGradient and differ only in the colour array passed.
 */
package com.obrevik.imp.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * Icon tinting and the dark gradients laid over list pictures so that the white texts stay
 * readable.
 */
public class ImageHelper {

    /**
     * Three stops that GradientDrawable spreads evenly from top to bottom, each a black of growing
     * opacity.
     */
    private static final int[] GRADIENT = {0x00000000, 0x33000000, 0xCC000000};
    private static final int[] GRADIENT_ONE_ROW = {0x00000000, 0x00000000, 0x99000000};

    /**
     * Returns the drawable tinted to color, or null for null. Mutated first, so other users of
     * the same resource keep their own tint.
     */
    public static Drawable getColorDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the drawable's alpha shape and paints it with color alone, so an icon
        // becomes a solid silhouette in that colour.
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * Transparent at the top to dark at the bottom, for rows with a title and a subtitle.
     */
    public static void setGradientOnDrawable(ImageView imageView, Context context) {
        setGradient(imageView, GRADIENT);
    }

    /**
     * A lighter gradient that darkens only the bottom third, for rows with a title only.
     */
    public static void setGradientOnDrawableOneRow(ImageView imageView, Context context) {
        setGradient(imageView, GRADIENT_ONE_ROW);
    }

    private static void setGradient(ImageView imageView, int[] colors) {
        // Set as the background: FixedRatioImageView keeps its image drawable only weakly while
        // detached. A new drawable each call, because rows are recycled.
        imageView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
    }
}

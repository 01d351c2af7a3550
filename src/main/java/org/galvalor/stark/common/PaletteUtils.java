/*
 * Builds a pill-shaped button background coloured from an image. A Palette is generated from the
 * bitmap; its most populous swatch colours the normal state and its light muted swatch colours the
 * pressed state. Both states are returned together with the chosen swatch. Any failure gives null
 * instead of an exception, including a null drawable, a recycled bitmap or a missing swatch.
 */
package org.galvalor.stark.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.graphics.Palette;

import java.util.List;

public class PaletteUtils {

    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.PaletteUtils";

    /**
     * Result holder for the two-state background and the swatch whose colour fills its normal
     * state.
     */
    public static class StateListDrawableWrapper {

        public StateListDrawable drawable;

        public Palette.Swatch swatch;

    }

    /**
     * Sizes are dp values scaled by density. At density 2 the radius is 48 px, the width 266 px
     * and the height 96 px, and because the height is twice the radius the ends are fully round.
     */
    public static StateListDrawableWrapper getButtonViewBgPalettedDrawable(BitmapDrawable
                                                                                   bitmapDrawable, float
            density) {
        if (bitmapDrawable != null) {
            float radius = 24F * density;
            float width = 133F * density;
            float height = radius * 2;
            try {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                Palette palette = null;
                // Palette.generate runs synchronously on the calling thread.
                if (bitmap != null && !bitmap.isRecycled()) {
                    palette = Palette.generate(bitmap);
                }
                int population = 0;
                Palette.Swatch temp = null;

                if (palette != null) {
                    List<Palette.Swatch> swatches = palette.getSwatches();
                    if (swatches.size() > 0) {
                        // Keeps the first swatch with the strictly highest population, so ties go
                        // to the earlier one: populations 40, 90, 90 pick the second.
                        for (Palette.Swatch swatch : swatches) {
                            int pop = swatch.getPopulation();
                            if (pop > population) {
                                population = pop;
                                temp = swatch;
                            }
                        }
                    }
                }

                // Without a dominant swatch this throws and the method returns null
                int normalBgColor = temp.getRgb();
                GradientDrawable normalBgDrawable = new GradientDrawable();
                normalBgDrawable.setColor(normalBgColor);
                normalBgDrawable.setCornerRadius(radius);
                normalBgDrawable.setSize((int) width, (int) height);

                // A palette without a light muted swatch also throws here, and the method returns
                // null.
                int pressBgColor = palette.getLightMutedSwatch().getRgb();

                GradientDrawable pressBgDrawable = new GradientDrawable();
                pressBgDrawable.setColor(pressBgColor);
                pressBgDrawable.setCornerRadius(radius);
                pressBgDrawable.setSize((int) width, (int) height);

                StateListDrawable backgroundState = new StateListDrawable();

                // A negated attribute id matches when the view is not pressed, so the two entries
                // cover both states.
                backgroundState.addState(
                        new int[]{-android.R.attr.state_pressed},
                        normalBgDrawable);

                backgroundState.addState(
                        new int[]{android.R.attr.state_pressed},
                        pressBgDrawable);

                StateListDrawableWrapper stateListDrawableWrapper = new StateListDrawableWrapper();
                stateListDrawableWrapper.drawable = backgroundState;
                stateListDrawableWrapper.swatch = temp;
                return stateListDrawableWrapper;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

}

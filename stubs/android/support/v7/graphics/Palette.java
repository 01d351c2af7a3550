// Stand-in for android.support.v7.graphics.Palette (palette-v7, served only as a Google Maven AAR):
// the colour swatches of a bitmap, as common/PaletteUtils and InterstitialAdActivity read them.
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Palette {
    private static final int MAX_SWATCHES = 16;

    private final List<Swatch> swatches;

    private Palette(List<Swatch> swatches) {
        this.swatches = swatches;
    }

    /**
     * Counts the bitmap's colours at 5 bits per channel and keeps the most common ones.
     */
    public static Palette generate(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<Integer, Integer> counts = new HashMap<>();
        for (int pixel : pixels) {
            if (Color.alpha(pixel) < 128) {
                continue;
            }
            int key = Color.rgb(Color.red(pixel) & 0xF8, Color.green(pixel) & 0xF8, Color.blue(pixel) & 0xF8);
            Integer count = counts.get(key);
            counts.put(key, count == null ? 1 : count + 1);
        }
        List<Swatch> swatches = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            swatches.add(new Swatch(entry.getKey(), entry.getValue()));
        }
        Collections.sort(swatches, (a, b) -> b.population - a.population);
        if (swatches.size() > MAX_SWATCHES) {
            swatches = new ArrayList<>(swatches.subList(0, MAX_SWATCHES));
        }
        return new Palette(swatches);
    }

    public List<Swatch> getSwatches() {
        return Collections.unmodifiableList(swatches);
    }

    /**
     * The most common swatch that is light (lightness at least 0.55) and muted (saturation at
     * most 0.4), or null.
     */
    public Swatch getLightMutedSwatch() {
        for (Swatch swatch : swatches) {
            if (swatch.lightness() >= 0.55f && swatch.saturation() <= 0.4f) {
                return swatch;
            }
        }
        return null;
    }

    public static final class Swatch {
        private final int rgb;
        private final int population;

        Swatch(int rgb, int population) {
            this.rgb = rgb;
            this.population = population;
        }

        public int getRgb() {
            return rgb;
        }

        public int getPopulation() {
            return population;
        }

        /**
         * Black on light colours, white on dark ones, slightly translucent.
         */
        public int getBodyTextColor() {
            return lightness() > 0.5f ? Color.argb(179, 0, 0, 0) : Color.argb(179, 255, 255, 255);
        }

        float lightness() {
            return (max() + min()) / 2f;
        }

        float saturation() {
            float max = max();
            float min = min();
            return max == min ? 0f : (max - min) / (1f - Math.abs(max + min - 1f));
        }

        private float max() {
            return Math.max(Color.red(rgb), Math.max(Color.green(rgb), Color.blue(rgb))) / 255f;
        }

        private float min() {
            return Math.min(Color.red(rgb), Math.min(Color.green(rgb), Color.blue(rgb))) / 255f;
        }
    }
}

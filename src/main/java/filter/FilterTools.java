/*
 * Builds a ColorMatrix for each FilterType from one row of PARAMS and applies it to the pixels in
 * a Java loop. The matrix applies saturation first, then a per-channel gain, then contrast around
 * mid-grey with a brightness offset. applyFilter reads only the matrix's first three rows and
 * keeps each pixel's alpha.
 */
package filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * The colour filters offered for a page, and their application to a bitmap.
 */
public class FilterTools {

    /**
     * Order matters: Filter1 to Filter30 pick their PARAMS rows by ordinal minus one, so adding or
     * moving a constant needs a matching row.
     */
    public enum FilterType {
        Normal, Filter1, Filter2, Filter3, Filter4, Filter5, Filter6, Filter7, Filter8, Filter9, Filter10,
        Filter11, Filter12, Filter13, Filter14, Filter15, Filter16, Filter17, Filter18, Filter19, Filter20,
        Filter21, Filter22, Filter23, Filter24, Filter25, Filter26, Filter27, Filter28, Filter29, Filter30
    }

    /**
     * One row per Filter1..Filter30: saturation, contrast, brightness offset, then red, green and
     * blue gain. Contrast -1 inverts.
     */
    private static final float[][] PARAMS = {
            {0f, 1f, 0f, 1f, 1f, 1f},            // grey
            {0f, 1f, 0f, 1.07f, 0.74f, 0.43f},   // sepia
            {1f, -1f, 0f, 1f, 1f, 1f},           // negative
            {1f, 1.5f, 0f, 1f, 1f, 1f},          // high contrast
            {1f, 1f, 40f, 1f, 1f, 1f},           // bright
            {1f, 1f, -40f, 1f, 1f, 1f},          // dark
            {1.8f, 1f, 0f, 1f, 1f, 1f},          // vivid
            {0.5f, 1f, 0f, 1f, 1f, 1f},          // muted
            {1f, 1f, 0f, 1.15f, 1f, 0.85f},      // warm
            {1f, 1f, 0f, 0.85f, 1f, 1.15f},      // cool
            {0f, 1.6f, 0f, 1f, 1f, 1f},          // black and white
            {0.6f, 0.9f, 0f, 1.1f, 1f, 0.8f},    // vintage
            {1f, 1f, 0f, 1f, 1.2f, 1f},          // green
            {1f, 1f, 0f, 1.15f, 0.85f, 1.15f},   // magenta
            {1f, 0.7f, 30f, 1f, 1f, 1f},         // faded
            {1f, 1f, 0f, 1.3f, 0.8f, 0.8f},      // red
            {1f, 1f, 0f, 1f, 1f, 1.3f},          // blue
            {1.2f, 1.1f, 10f, 1.05f, 1f, 0.95f}, // polaroid
            {0f, 1.3f, -20f, 1f, 1f, 1f},        // noir
            {1.3f, 1f, 20f, 1.1f, 1f, 1f},       // sunny
            {0.2f, 1f, 0f, 1f, 1f, 1.1f},        // cold grey
            {0.6f, 0.85f, 25f, 1f, 1f, 1f},      // pastel
            {1.3f, 1.4f, -15f, 1f, 1f, 1f},      // dramatic
            {1f, 1f, 0f, 0.8f, 1f, 1f},          // cyan
            {1f, 1f, 0f, 1.2f, 1.1f, 0.7f},      // golden
            {0f, 1f, 0f, 0.9f, 1f, 0.8f},        // green grey
            {1f, 1.2f, 0f, 1f, 0.9f, 1.1f},      // violet
            {0.4f, 1.2f, -10f, 1f, 1.05f, 1f},   // matte
            {1.5f, 1.2f, 10f, 1f, 1f, 1f},       // punch
            {0f, -1f, 0f, 1f, 1f, 1f}            // grey negative
    };

    private static ColorMatrix getColorMatrix(FilterType type) {
        ColorMatrix matrix = new ColorMatrix();
        if (type == FilterType.Normal) return matrix;
        // Filter1 has ordinal 1 and reads row 0. Normal returned above, so the index is never -1.
        float[] p = PARAMS[type.ordinal() - 1];
        matrix.setSaturation(p[0]);
        ColorMatrix gain = new ColorMatrix();
        gain.setScale(p[3], p[4], p[5], 1f);
        // postConcat applies the gain after the saturation step, and the contrast matrix below
        // after both.
        matrix.postConcat(gain);
        // Contrast scales values around 128, then the brightness offset is added. Example:
        // contrast 1.5 gives an offset of -64, so 200 becomes 236 and 100 becomes 86. Contrast -1
        // gives 256, so 0 becomes 255 after clamping and 255 becomes 1.
        float offset = 128f * (1f - p[1]) + p[2];
        matrix.postConcat(new ColorMatrix(new float[]{
                p[1], 0, 0, 0, offset,
                0, p[1], 0, 0, offset,
                0, 0, p[1], 0, offset,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    /**
     * Returns a new bitmap with the type's colour matrix applied to every pixel; Normal and null
     * return the bitmap itself.
     */
    public static Bitmap applyFilter(Bitmap bitmap, FilterType type) {
        if (bitmap == null || type == null || type == FilterType.Normal) return bitmap;
        float[] m = getColorMatrix(type).getArray();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is copied from the source pixel rather than computed. The colour channels use
            // the rows starting at 0, 5 and 10 of the 4x5 array.
            int c = pixels[i], a = c >>> 24, r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            pixels[i] = (a << 24) | (channel(m, 0, r, g, b, a) << 16) | (channel(m, 5, r, g, b, a) << 8) | channel(m, 10, r, g, b, a);
        }
        // Always a new ARGB_8888 bitmap; the input bitmap is only read.
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        // The dot product of one row with r, g, b and a, plus the offset column, rounded and
        // clamped to 0..255.
        return Math.max(0, Math.min(255, Math.round(m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4])));
    }
}

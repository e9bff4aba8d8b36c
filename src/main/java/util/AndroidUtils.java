/*
 * Static drawable helper with no state.
 */
package util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class AndroidUtils {

    /**
     * Tints drawable in place with color.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        // SRC_IN paints color over the drawable's opaque pixels, so its shape and alpha are kept.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}

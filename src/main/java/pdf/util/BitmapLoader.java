/*
 * Decodes a bitmap from a file path or a resource id at a power-of-two sample size chosen from a
 * bounds-only first pass, so large images are read smaller. Both methods share the mutable
 * maxDimension limit; any Exception is printed and gives null, while OutOfMemoryError is printed
 * and rethrown.
 */
package pdf.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    public static int maxDimension = 600;
    public static Bitmap decodeSampledFile(String filePath) {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            int scale = 1;
            int width = options.outWidth, height = options.outHeight;
            // Halving stops once either side, halved again, would be at most maxDimension. For
            // 4000x3000 with 600: 2000x1500 (scale 2), then 1000x750 (scale 4), then 500 <= 600
            // stops, so scale is 4.
            while (true) {
                if (width / 2 <= maxDimension || height / 2 <= maxDimension)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            // The second pass decodes pixels, reading every scale-th pixel in each direction.
            return BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }

    public static Bitmap decodeSampledResource(Resources res, Integer resId, Bitmap.Config preferredConfig) {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Unlike the file variant, the pixel config is the caller's.
            options.inPreferredConfig = preferredConfig;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate inSampleSize
            int scale = 1;
            int width = options.outWidth, height = options.outHeight;
            while (true) {
                if (width / 2 <= maxDimension || height / 2 <= maxDimension)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }

}

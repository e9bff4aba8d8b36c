/*
 * Chooses a camera preview size by aspect ratio alone, in one pass over the camera's supported
 * list.
 */
package camera;

import android.hardware.Camera;

import java.util.List;

public class CameraSizeUtils {

    /**
     * Returns the supported preview size whose long/short side ratio is closest to ratio, the
     * larger one when two are equally close, or null when the camera lists no preview size.
     */
    public static Camera.Size getOptimalPreviewSize(Camera.Parameters parameters, float ratio, int cameraId) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        if (sizes == null) return null;
        for (Camera.Size size : sizes) {
            // The ratio is long side over short side, so 1920x1080 and 1080x1920 both give 1.778
            // and match the same target.
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - ratio);
            // Within 0.01 of the best difference, a larger area wins. For ratio 1.778, 1280x720
            // arriving after 1920x1080 does not replace it.
            if (diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                // Taking min keeps the tolerance anchored to the closest match, so a chain of
                // bigger near-ties cannot drift it upward.
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }
}

/*
 * Decodes in two passes: a bounds-only pass picks the sample size, then the real decode runs,
 * followed by rotation and the filter. The rotation combines the camera's mounting angle with
 * CameraActivity.currentRotation.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.ralrodor.pdf.converter.crop_image.CameraActivity;

import filter.FilterTools;

/**
 * Turns the camera's JPEG bytes into the page bitmap: decoded at about the preview's width, turned
 * upright for the camera and the device orientation, with this helper's filter applied.
 */
public class CameraHelper {
    private final FilterTools.FilterType filterType;

    public CameraHelper(Context context, FilterTools.FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Returns null when the bytes do not decode. With resolutionWidth 0 the picture keeps its full
     * size; otherwise it is sampled down by powers of two while its short side stays at least
     * resolutionWidth.
     */
    public Bitmap decodePicture(byte[] data, int cameraId, int resolutionWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Example: a 4000x3000 picture with resolutionWidth 720. The short side 3000 halves to
        // 1500 and then to 750, both at least 720, so sample is 4. 375 would fall below 720, so
        // the decode comes out at about 1000x750.
        while (resolutionWidth > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= resolutionWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) return null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Front cameras subtract the device rotation and back cameras add it, both kept within
        // 0..359. Example: a back camera at 90 with a rotation of 0 turns 90; a front camera at
        // 270 with a rotation of 90 turns 180.
        int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation - CameraActivity.currentRotation + 360) % 360
                : (info.orientation + CameraActivity.currentRotation) % 360;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return FilterTools.applyFilter(bitmap, filterType);
    }
}

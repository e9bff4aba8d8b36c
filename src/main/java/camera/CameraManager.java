/*
 * Keeps one process-wide Camera behind a lazily created singleton. A caller opens the camera onto
 * a preview texture, may set the preview size, flash mode and resolution width, then starts the
 * preview. takePicture hands a decoded bitmap back on the main thread and restarts the preview.
 * Each open releases any earlier camera first, and release frees it and clears the field.
 * getParameters, startPreview and takePicture use the camera field without a null check, so they
 * need openCamera to have succeeded.
 */
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.ralrodor.pdf.converter.library.widget.CameraSurfaceView;

import java.util.List;

import helper.CameraHelper;

/**
 * Holds the one open android.hardware.Camera: opening it onto the preview texture, preview size,
 * flash and taking a picture.
 */
public class CameraManager {
    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static CameraManager instance;

    private Camera camera;
    /**
     * Remembered from openCamera so the picture callback can pass it to the decoder.
     */
    private int cameraId;
    /**
     * Passed to the decoder with each picture; it stays 0 until setResolutionWidth is called.
     */
    private int resolutionWidth;
    /**
     * The screen's long side divided by its short side; the preview size is chosen to match it.
     */
    public float previewRatio = 16f / 9f;

    /**
     * synchronized, so two threads calling at the same time cannot each create an instance.
     */
    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * A camera still held from an earlier preview is released first. If the camera cannot be
     * opened, none is held and the later steps fail on it.
     */
    public void openCamera(SurfaceTexture texture, Context context, int cameraId) {
        release();
        try {
            this.cameraId = cameraId;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // For a 1080x2340 screen the ratio is 2340 / 1080, about 2.17, in either orientation,
            // because the larger side is divided by the smaller.
            previewRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels) / Math.min(metrics.widthPixels, metrics.heightPixels);
            camera = Camera.open(cameraId);
            // The preview is drawn into the given texture, but nothing appears until startPreview
            // is called.
            camera.setPreviewTexture(texture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    public void setPreviewSize(Camera.Size size) {
        if (camera == null || size == null) return;
        // Parameters are read, changed and written back, since the camera applies them only
        // through setParameters.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public List<String> getFlashModes() {
        return camera == null ? null : camera.getParameters().getSupportedFlashModes();
    }

    public String getFlashMode() {
        return camera == null ? null : camera.getParameters().getFlashMode();
    }

    /**
     * Returns false when no camera is open or it does not support the mode.
     */
    public boolean setFlashMode(String mode) {
        if (camera == null) return false;
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) return false;
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        return true;
    }

    public void setResolutionWidth(int resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    /**
     * The JPEG the camera returns is decoded and turned upright by the helper, the preview is
     * restarted for the next page, and the bitmap is handed to the capture callback on the main
     * thread. rawCallback, if any, gets the raw picture.
     */
    public void takePicture(Camera.PictureCallback rawCallback, CameraHelper cameraHelper, CameraSurfaceView.CaptureCallback captureCallback) {
        // No shutter callback is passed; the JPEG callback gets the encoded bytes and the camera
        // that took them.
        camera.takePicture(null, rawCallback, (data, cam) -> {
            Bitmap bitmap = cameraHelper.decodePicture(data, cameraId, resolutionWidth);
            // The camera stops its preview after a picture, so it is restarted here before the
            // bitmap is delivered.
            cam.startPreview();
            if (captureCallback != null) {
                // The camera callback need not run on the main thread, so the bitmap is posted to
                // the main looper for the UI.
                new Handler(Looper.getMainLooper()).post(() -> captureCallback.onCapture(bitmap));
            }
        });
    }

    public void release() {
        if (camera != null) {
            // The preview is stopped before the camera is released, and the field is cleared so
            // the null checks above see no camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}

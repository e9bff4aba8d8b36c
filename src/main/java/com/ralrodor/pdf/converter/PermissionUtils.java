/*
 * Decides whether a storage or camera action may run now or must wait for the user's answer. Each
 * check tests every permission in its group: if all are granted, the runnable runs at once;
 * otherwise a request goes out and the runnable is dropped. The answer comes back by request code
 * through handlePermissionResult to a PermissionCallback, which must start the action again
 * itself.
 */
package com.ralrodor.pdf.converter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage and camera permission checks. An action runs at once when its permission is already
 * granted; otherwise the permission is requested, and the activity's onRequestPermissionsResult
 * hands the answer to handlePermissionResult.
 */
public class PermissionUtils {

    /**
     * Distinct codes are how handlePermissionResult tells a storage answer from a camera answer.
     */
    private static final int STORAGE_REQUEST_CODE = 101;
    private static final int CAMERA_REQUEST_CODE = 102;

    /**
     * Read and write are requested together, and both must be granted.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Which permission was refused.
     */
    public enum PermissionDenial {
        STORAGE,
        CAMERA
    }

    public interface PermissionCallback {
        void onStorageGranted();

        void onCameraGranted();

        void onDenied(PermissionDenial reason);
    }

    public static void checkStoragePermission(Activity activity, Runnable onGranted) {
        checkPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE, onGranted);
    }

    public static void checkCameraPermission(Activity activity, Runnable onGranted) {
        checkPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE, onGranted);
    }

    private static void checkPermissions(Activity activity, String[] permissions, int requestCode, Runnable onGranted) {
        if (isGranted(activity, permissions)) {
            onGranted.run();
        } else {
            // onGranted is not kept here; after the user grants, only the PermissionCallback hears
            // of it.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    private static boolean isGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // One missing permission is enough to request the whole group again.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void applyTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    /**
     * Called from onRequestPermissionsResult. Results for other request codes are ignored.
     */
    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions,
                                              int[] grantResults, PermissionCallback callback) {
        if (requestCode != STORAGE_REQUEST_CODE && requestCode != CAMERA_REQUEST_CODE) {
            return;
        }
        // An empty result array, as from a cancelled request, counts as denied. For [GRANTED,
        // DENIED] the loop also gives denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // Given the early return above, any code that is not the storage code here is the camera
        // code.
        if (requestCode == STORAGE_REQUEST_CODE) {
            if (granted) {
                callback.onStorageGranted();
            } else {
                callback.onDenied(PermissionDenial.STORAGE);
            }
        } else {
            if (granted) {
                callback.onCameraGranted();
            } else {
                callback.onDenied(PermissionDenial.CAMERA);
            }
        }
    }
}

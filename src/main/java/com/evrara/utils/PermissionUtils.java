package com.evrara.utils;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Checks the runtime permissions a file or photo upload needs. When one is missing it asks for it
 * under request code 123, which the callers' onRequestPermissionsResult handles, and returns
 * false; the caller goes on only when true comes back.
 */
public class PermissionUtils {

    public static final int REQUEST_CODE = 123;

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private static final String[] STORAGE_AND_CAMERA = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    public static boolean checkStoragePermission(Activity activity) {
        return requestIfMissing(activity, STORAGE);
    }

    public static boolean checkPermission(Activity activity) {
        return requestIfMissing(activity, STORAGE);
    }

    public static boolean hasStoragePermission(Activity activity) {
        return requestIfMissing(activity, STORAGE);
    }

    /**
     * Its caller (ResultActivity) also takes the photo with the camera.
     */
    public static boolean hasPermission(Activity activity) {
        return requestIfMissing(activity, STORAGE_AND_CAMERA);
    }

    private static boolean requestIfMissing(Activity activity, String[] permissions) {
        if (AppUtils.hasPermissions(activity, permissions)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        return false;
    }
}

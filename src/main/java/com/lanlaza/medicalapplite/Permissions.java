/*
 * Wraps the runtime checks and requests for two permissions, writing external storage and the
 * camera, each made against an Activity. A check only compares the current grant with
 * PERMISSION_GRANTED. A request shows the system prompt, and the user's answer reaches that
 * activity's onRequestPermissionsResult with request code 1 for storage or 2 for the camera, so
 * the activity can tell the two apart.
 */
package com.lanlaza.medicalapplite;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permissions {

    private static final int STORAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;

    public static boolean checkExternalStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestExternalStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
    }

    public static boolean checkCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
    }
}

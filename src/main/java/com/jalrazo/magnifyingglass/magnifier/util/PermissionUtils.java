/*
 * Checks and requests the camera permission and the two storage permissions. It also reacts to a
 * camera result that comes back denied. Request codes 1 and 2 let an activity's result callback
 * tell the two kinds of request apart; handleRequestPermissionsResult acts only on code 1.
 */
package com.jalrazo.magnifyingglass.magnifier.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks and prompts. A camera permission that comes back denied, when the system will
 * no longer ask, sends the user to the app's page in the system settings.
 */
public class PermissionUtils {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_STORAGE = 2;

    /**
     * Both storage permissions are checked and requested together, so hasStoragePermission returns
     * true only when each of them is granted.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    public static boolean hasStoragePermission(Activity activity) {
        // Stops at the first permission that is not granted.
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_STORAGE);
    }

    public static void handleRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                      int[] grantResults) {
        // Returns unless this is a camera request with at least one result and the first result is
        // a denial; an empty results array, which Android delivers when a request is interrupted,
        // is ignored.
        if (requestCode != REQUEST_CAMERA || grantResults.length == 0
                || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A false rationale flag right after a denial means the system will no longer ask, for
        // example after the user chose not to be asked again, so the app's details page in
        // settings opens instead.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
    }
}

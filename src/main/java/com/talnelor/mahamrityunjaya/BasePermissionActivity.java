package com.talnelor.mahamrityunjaya;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Base screen that checks and asks for the storage permissions, and hands every permission result
 * on to its fragments, which wait for the answer to a request made through the activity.
 */
public class BasePermissionActivity extends AppCompatActivity {

    /**
     * The request code of requestStoragePermission. Results carrying it answer the storage
     * request.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 112;

    /**
     * True only when every entry of DarshanActivity.storagePermissions is granted. An empty array
     * gives true.
     */
    public static boolean hasStoragePermission(Context context) {
        for (String permission : DarshanActivity.storagePermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestStoragePermission(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, DarshanActivity.storagePermissions, STORAGE_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment gets every result, whatever its code, so each one has to check the
        // request code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

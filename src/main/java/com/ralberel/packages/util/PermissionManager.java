/*
 * Gates storage work behind the storage permissions: onAskPermission runs the callback at once
 * when the platform is below API 22 or write access is granted. Otherwise it requests read and
 * write access and skips the callback, leaving the caller to act on the permission result
 * delivered to the activity under the same request code.
 */
package com.ralberel.packages.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.ralberel.packages.interfaces.InterfaceCallback;

public class PermissionManager {
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    public static void onAskPermission(Activity activity, int int_Permission_Request_Code, InterfaceCallback interfaceCallback) {
        if (onSdkMoreThanLollipopMR1()) {
            if (shouldAskPermission(activity, int_Permission_Request_Code)) {
                interfaceCallback.onCallback();
            }
        } else
            interfaceCallback.onCallback();
    }

    private static boolean onSdkMoreThanLollipopMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Only the write permission is checked, though both permissions are requested.
     */
    private static boolean shouldAskPermission(Activity activity, int int_Permission_Request_Code) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    int_Permission_Request_Code
            );
            return false;
        }
        return true;
    }
}

/*
 * Stand-in for AndPermission's entry point com.yanzhenjie.permission.AndPermission.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * Stand-in for AndPermission's entry point (runtime permissions of an Activity):
 * with(activity).permission(...).rationale(...).onGranted(...).onDenied(...).start() and
 * hasAlwaysDeniedPermission.
 */
public class AndPermission {

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * True when one of the permissions is refused and the system would not show its dialog again
     * (the user chose "don't ask again", or a policy forbids it).
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : deniedPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Static helpers for checking Android runtime permissions, both from request results and from the
 * current grant state of an activity.
 */
package com.renveza.renveza.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public abstract class PermissionUtil {
    /**
     * Returns false at the first result that is not granted. An empty array returns true.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Activity activity, String[] permission) {
        for (String p : permission) {
            int c = ActivityCompat.checkSelfPermission(activity, p);
            if (c != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Below API 23, permissions are granted at install time, so the method returns true. The false
     * branch is reached only on a build whose codename is MNC but whose SDK level is below M.
     */
    public static boolean hasSelfPermission(Activity activity, String permission) {
        if (isMNC() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean isMNC() {
        return "MNC".equals(Build.VERSION.CODENAME);
    }
}

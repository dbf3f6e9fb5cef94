/*
 * Reads the default display's metrics through the activity's window manager, so a 1080 by 1920
 * screen, for example, gives {1080, 1920}.
 */
package com.renveza.renveza.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenSize {
    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}

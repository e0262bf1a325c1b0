/*
 * Stand-in for lib_zxing's com.uuzuche.lib_zxing.activity.ZXingLibrary.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for lib_zxing's ZXingLibrary: initDisplayOpinion records the screen density and size
 * that the QR scanner's viewfinder is laid out with.
 */
public class ZXingLibrary {
    public static float density;
    public static int densityDpi;
    public static int screenWidthDp;
    public static int screenHeightDp;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        screenWidthDp = (int) (dm.widthPixels / dm.density);
        screenHeightDp = (int) (dm.heightPixels / dm.density);
    }
}

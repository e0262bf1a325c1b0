package com.briravo.utils;

import android.util.Log;

/**
 * 日志工具. A logcat wrapper with one tag; any text is accepted, null included.
 */
public class MGLog {
    public static final String TAG = "MGLog";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

package cn.zenmerel.uartlib.util;

import android.util.Log;

/**
 * Stand-in for the WCH uart library's LogUtil: debug log lines under one tag.
 */
public class LogUtil {

    private static final String TAG = "WCHUARTLib";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}

/*
 * Stand-in for the tablet maker's system SDK, android.app.csdk.CSDKManager (plain stand-in).
 */
package android.app.csdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the tablet maker's system SDK manager (CSDKManager). A plain stand-in: outside the
 * maker's system image there is no privileged service behind it, so it records the calls.
 * setRuntimePermissions keeps the requested setting; uninstallPackage removes nothing (the app
 * then checks the package again and falls back to the system uninstall screen).
 */
public class CSDKManager {
    private static final String TAG = "CSDKManager";
    private static boolean runtimePermissions = false;
    private final Context context;

    public CSDKManager(Context context) {
        this.context = context;
    }

    /**
     * Whether the system grants runtime permissions of apps without asking.
     */
    public void setRuntimePermissions(boolean enable) {
        runtimePermissions = enable;
        Log.v(TAG, "setRuntimePermissions " + enable);
    }

    /**
     * Silent uninstall is a system privilege the stand-in does not have.
     */
    public void uninstallPackage(String packageName, boolean keepData) {
        Log.v(TAG, "uninstallPackage " + packageName + " keepData=" + keepData + " not available");
    }
}

/*
 * Keeps a process-wide static Context and a debug-log flag. onCreate fills the Context when this
 * class is the running Application, and init lets another Application supply it.
 */
package com.briravo;

import android.app.Application;
import android.content.Context;

/***
 * @Desc: Context
 ****************************************************/

public class LibApplication extends Application {
  private static Context context;
  public static boolean logDebug = true;

  @Override
  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();
    // The flag starts true and is cleared here, so it stays true only when this onCreate is not
    // run.
    logDebug = false;
  }

  public static Context getContext() {
    return context;
  }

  public static void init(Application application) {
    context = application;
  }

  public static boolean isLogDebug() {
    return logDebug;
  }
}

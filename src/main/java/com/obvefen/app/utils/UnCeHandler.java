package com.obvefen.app.utils;

import android.os.Looper;
import android.util.Log;

import com.obvefen.app.LinyingApplication;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    LinyingApplication application;
    // The handler in place before this one (the system's, which ends the process).
    Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public UnCeHandler(LinyingApplication application) {
        this.application = application;
    }

    public static final String TAG = "CatchExcep";
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex)) {
        } else {
            try {
                // Holds the crashing thread for two seconds after the stack trace is printed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
        }
        // The main thread's looper is dead after this: the handler before this one ends the process.
        if (thread == Looper.getMainLooper().getThread() && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Prints the stack trace and returns true for any non-null throwable.
     */
    private boolean handleException(Throwable ex) {
        ex.printStackTrace();
        if(ex==null)
            return  false;
        return true;
    }

}

package com.obvefen.app.utils;

import android.util.Log;

import com.obvefen.app.LinyingApplication;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    LinyingApplication application;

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

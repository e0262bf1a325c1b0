package com.obvefen.diag;

/**
 * 诊断引擎入口: the per-vehicle engine library (libdiag-lib.so) that DiagService copies out of the
 * module folder. The library is loaded when the object is created, not when the class is first
 * touched: DiagService reads debug before it sets libName.
 */
public class DiagJni {
    /**
     * true: use the libdiag-lib.so already in the service's jniLibs folder instead of copying it
     * from the module folder again.
     */
    public static boolean debug = false;
    /**
     * Absolute path of the library to load, set by DiagService.run.
     */
    public static String libName;

    public DiagJni() {
        System.load(libName);
    }

    /**
     * Runs the diagnosis session on the calling thread and returns when it ends.
     */
    public native void run();
}

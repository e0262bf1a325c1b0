/*
 * Static logging helper built around a shared FileOutputStream, a ThreadPoolProxy field and a set
 * of level-named entry points. getMergeInfo builds a prefix from the current time, the process id
 * and one stack frame's file, class, method and line. LogRunable carries a message and such a
 * prefix, and its run passes them to the two-argument logSdcard. LogSdcardRunnable passes a
 * message alone to the one-argument logSdcard. closeHLogRes releases the shared stream.
 */
package com.obvefen.app.utils;

import com.obvefen.app.utils.threadproxy.ThreadPoolProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class HLog {
    private static File tempFile;
    private static final boolean IS_LOGSDCARD = false;
    private static final String FILE_NAME = "Hlog.txt";
    private static final boolean IS_DELETE_FILE = false;

    public static int SEND = 18, RECIV = 20;
    private static ThreadPoolProxy normalThreadPoolProxy;
    private static final boolean IS_DEBUG = false;
    private static final boolean IS_DEBUG_TEST = false;

    // 定义几个标签
    private static final String SUFFIX = " : HLOG : ";
    public static boolean IS_REFLASH = true;

    // 定义文件读写操作的流
    private static FileOutputStream fileOutputStream;
    static LogRunable logRunable;

    /**
     * Index into Thread.getStackTrace() that getMergeInfo reads; the frame it reaches depends on
     * how many frames sit above the code that called the public logging method.
     */
    private static final int stackTraceLevel = 4;

    /**
     * 关闭占用文件流句柄
     */
    public static void closeHLogRes() {
        try {
            // The stream is closed but the static reference is kept, so a later call closes the
            // same stream again.
            if (fileOutputStream != null) {

                fileOutputStream.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void toItd2(String content) {
        // Passes the shared depth so the frame is counted from this method's caller chain.
        getMergeInfo(stackTraceLevel);
    }

    public static void toItd(String content) {
        getMergeInfo(stackTraceLevel);
    }

    public static void toItdTest(String content) {
        getMergeInfo(stackTraceLevel);
    }

    public static void toVsd(String content) {
    }

    public static void toIsd(String content) {
    }

    public static void toD(String content) {
    }

    public static void toE(String content) {
    }

    public static void toV(String content) {
    }

    public static void toW(String content) {
    }

    public static void toI(int data) {
    }

    public static void toI(float data) {
    }

    public static void toI(boolean data) {
    }

    public static void toI(String content) {
    }

    public static void toI(String content, int sign) {
    }

    /**
     * Holder pairing a message with its prefix so both can be handed over as a single Runnable.
     */
    static class LogRunable implements Runnable {
        String info;
        String mergeInfo;

        public LogRunable() {
            super();
        }

        public LogRunable(String info, String mergeInfo) {
            super();
            this.info = info;
            this.mergeInfo = mergeInfo;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getMergeInfo() {
            return mergeInfo;
        }

        public void setMergeInfo(String mergeInfo) {
            this.mergeInfo = mergeInfo;
        }

        @Override
        public void run() {
            // A null message skips logging, while a null mergeInfo is passed through unchanged.
            if (info != null) {
                HLog.logSdcard(getInfo(), getMergeInfo());
            }
        }
    }

    private static void logSdcard(String info) {
    }

    private static void logSdcard(String info, String mergeInfo) {
    }

    /**
     * 汇总打印   比较麻烦
     */
    private static String getMergeInfo(int sign) {
        // myPid identifies the running process in the prefix.
        int pid = android.os.Process.myPid();
        // Each getStackTrace call builds a fresh trace; all four reads happen at the same call
        // depth, so they describe the same frame.
        String fileName = Thread.currentThread().getStackTrace()[sign].getFileName();
        String className = Thread.currentThread().getStackTrace()[sign].getClassName();
        String methodName = Thread.currentThread().getStackTrace()[sign].getMethodName();
        int l = Thread.currentThread().getStackTrace()[sign].getLineNumber();

        // A new formatter per call, because SimpleDateFormat instances are not thread-safe and
        // this method may run on several threads.
        SimpleDateFormat simpleDataFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fixed offset eight hours ahead of GMT, whatever the device's own zone is.
        simpleDataFormate.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date date = new Date(System.currentTimeMillis());
        String logTime = simpleDataFormate.format(date);

        String mergeInfo = logTime + " : pid:" + pid + "--" + fileName + "--" + className + "--"
                + methodName + "---" + l + " : ";
        return mergeInfo;
    }

    /**
     * A non-static inner class, so creating one requires an HLog instance.
     */
    class LogSdcardRunnable implements Runnable {
        String info;

        public LogSdcardRunnable(String info) {
            this.info = info;
        }

        @Override
        public void run() {
            HLog.logSdcard(info);
        }

    }
}

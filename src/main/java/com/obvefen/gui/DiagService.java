/*
 * Runs a bound Android service whose binder lets a GUI client start a native diagnosis library and
 * then feed it user input. run copies the library into a private directory, records its paths and
 * starts a ServiceRunnable thread, returning at once. Later set* calls write bytes into the ComJni
 * GUI buffer at fixed offsets, and most end with a command byte at offset 6 or 3. Other calls pass
 * serial reads, writes and baud changes straight to ComJni, or send a query frame, wait one second
 * and parse the reply. The callback, the transfer object and the work path live in static fields
 * shared across the process.
 */
package com.obvefen.gui;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.briravo.utils.MGLog;
import com.obvefen.ITaskBinder;
import com.obvefen.ITaskCallback;
import com.obvefen.app.Transfer;
import com.obvefen.app.utils.HLog;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.app.utils.ServiceRunnable;
import com.obvefen.diag.DiagJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiagService extends Service {
    /**
     * Last hardware version read by getVersions. It stays "V0.00" until a read completes, and
     * keeps its previous value if parsing throws.
     */
    public String HARDWARE = "V0.00";
    /**
     * Taken from ComJni.instance() in the constructor; every binder method below reaches the
     * device through this one object.
     */
    ComJni comJni;
    static DiagJni diagJni;
    /**
     * Static, so the callback registered through the binder is visible to other code in the
     * process without a service reference; it is null when nothing is registered.
     */
    public static ITaskCallback mCallback;
    public static Transfer transfer;

    /* 传参时用 */
    static String opath = "";

    private ServiceRunnable serviceRunnable;

    /**
     * Work directory last passed to run, shared process-wide; it is empty until run is first
     * called.
     */
    public static String getOpath() {
        return opath;
    }

    /**
     * run calls this before trying to load the library, so getOpath reflects the requested path
     * even when run then returns false.
     */
    public static void setOpath(String opath_) {
        Log.v("OBVEFEN918", "setOpath=" + opath_);
        opath = opath_;
    }

    public DiagService() {
        super();
        Log.v("OBVEFEN918", "DiagService init");
        comJni = ComJni.instance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean ret = super.onUnbind(intent);
        Log.v("ZDEPSREMOTE", "onUnbind=me");
        return ret;
    }

    @Override
    public void onCreate() {
        MGLog.i("====onCreate=====");
        super.onCreate();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        MGLog.i("onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MGLog.i("====onStartCommand=====");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.v("ZDEPSREMOTE", "onDestroy=" + opath);
        super.onDestroy();
    }

    /**
     * The single binder returned to every client by onBind. getVersions and getSN each sleep for
     * one second on the calling thread.
     */
    private final ITaskBinder.Stub mBinder = new ITaskBinder.Stub() {
        ExecutorService diagnosis = Executors.newFixedThreadPool(1);

        @Override
        public boolean isTaskRunning() throws RemoteException {
            HLog.toV("-----isTaskRunning-----");

            // No task state is kept here, so the answer is always false.
            return false;
        }

        @Override
        public void stopRunningTask() {
            Log.v("ZDEPSREMOTE", "stopRunningTask ");
        }

        @Override
        public void registerCallback(ITaskCallback cb) {
            HLog.toV("-----registerCallback-----");
            // Both branches simply store cb, so passing null clears the registration in the same
            // way as unregisterCallback.
            if (cb != null) {
                mCallback = cb;
            } else {
                mCallback = null;
            }
            Log.v("DiagService", "registerCallback");
        }

        @Override
        public void setReflashDataDownload(String strMenuText) {
            HLog.toV("-----setReflashDataDownload-----");
            // Both branches write the text at offset 7 before the command byte at offset 6; only
            // that byte differs, 0x75 for empty text and 0x7F otherwise. An empty string writes
            // zero text bytes, and a null argument throws before anything is written.
            if (strMenuText.equals("")) {
                Log.i("haledev", "setReflashDataDownload: " + android.os.Process.myPid());
                byte bMenuText[] = strMenuText.getBytes();
                comJni.setGUIBuf(7, bMenuText, bMenuText.length);
                comJni.setGUIBuf(6, new byte[]{(byte) (0x75)}, 1);
            } else {
                Log.i("haledev", "setReflashDataDownload: " + android.os.Process.myPid());
                byte bMenuText[] = strMenuText.getBytes();
                comJni.setGUIBuf(7, bMenuText, bMenuText.length);
                comJni.setGUIBuf(6, new byte[]{(byte) (0x7F)}, 1);
            }
        }

        @Override
        public void registerTransferCallback(Transfer cb) throws RemoteException {
            HLog.toV("-----registerTransferCallback-----");
            transfer = cb;
        }

        @Override
        public void unregisterCallback(ITaskCallback cb) {
            HLog.toV("-----unregisterCallback-----");
            // Clears the callback whether or not cb is the one that was registered; passing null
            // leaves the registration in place.
            if (cb != null) {
                mCallback = null;
            }
        }

        @Override
        public void unregisterTransferCallback(Transfer cb) throws RemoteException {
            HLog.toV("-----unregisterTransferCallback-----");
            if (cb != null) {
                transfer = null;
            }

        }

        // Returns the path the library will be loaded from, or null if the source file is missing
        // or the copy fails.
        private String load(String pathAndName) {
            HLog.toV("-----load-----");

            File file = new File(pathAndName);
            if (!file.exists()) {
                return null;
            }

            File outDir = getDir("jniLibs", MODE_PRIVATE);
            File outSoFile = new File(outDir.getAbsolutePath() + File.separator + "libdiag-lib.so");
            // When DiagJni.debug is set, the copy is skipped and the target path is returned even
            // if no file exists there yet. Otherwise any old copy is deleted first, so the new one
            // is written fresh.
            if (!DiagJni.debug) {
                if (outSoFile.exists()) {
                    outSoFile.delete();
                }

                try {
                    copyFileUsingFileChannels(file, outSoFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return outSoFile.getAbsolutePath();
        }

        @Override
        public boolean run(String path) {
            setOpath(path);
            // For the path "/data/d", the library is copied from
            // "/data/d/diag/armeabi-v7a/libdiag-lib.so", while ComJni is given the executable path
            // "/data/d/libdiag-lib.so".
            String exePath = String.format("%s/libdiag-lib.so", path);
            String so = String.format("%s/diag/%s/libdiag-lib.so", path, "armeabi-v7a");
            DiagJni.libName = load(so);
            if (DiagJni.libName == null) {
                MGLog.d(String.format("Can not find %s!", so));
                return false;
            }

            comJni.setExePath(exePath);
            // The runnable gets its own thread in the caller's thread group, so run returns true
            // at once while the diagnosis work continues.
            serviceRunnable = new ServiceRunnable(diagJni, comJni);
            new Thread(Thread.currentThread().getThreadGroup(), serviceRunnable).start();

            //注意run方法不能阻塞
            return true;//执行之后返回结果
        }

        @Override
        public void shutDownThread(boolean isKill) throws RemoteException {
            // The exit runs later on the main thread. System.exit does not return normally, so the
            // process ends there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }

        @Override
        public void setMenuValue(byte id) {
            byte bId[] = {id};
            // Offset 6 holds the single command byte the diagnosis side reads.
            // setMenuDtcMulitValue, setDtcValue, setVerValue, setCdsSelectValue and
            // setFileHandleFinish all write this same slot and differ only in their logging.
            comJni.setGUIBuf(6, bId, bId.length);//GUI传来的命令
            LogUtils.logDiag("setMenuValue:" + id);

        }

        @Override
        public void setMenuDtcMulitValue(byte id) {
            HLog.toV("-----setMenuDtcMulitValue-----");
            MGLog.d(String.format("setMenuDtcMulitValue:%d", id));

            byte bId[] = {id};
            comJni.setGUIBuf(6, bId, bId.length);//GUI传来的命令

        }

        @Override
        public void setDtcValue(byte dtccount) {
            byte bId[] = {dtccount};
            comJni.setGUIBuf(6, bId, bId.length);//GUI传来的命令
            LogUtils.logDiag("setDtcValue:" + dtccount);
        }

        @Override
        public void setVerValue(byte ButtonId) {
            byte bId[] = {ButtonId};
            comJni.setGUIBuf(6, bId, bId.length);//GUI传来的命令
            LogUtils.logDiag("setVerValue:" + ButtonId);

        }

        @Override
        public void setCdsSelectValue(byte ButtonId) {
            byte bId[] = {ButtonId};
            comJni.setGUIBuf(6, bId, bId.length);//GUI传来的命令
            LogUtils.logDiag("setCdsSelectValue:" + ButtonId);
        }

        @Override
        public void setFileHandleFinish(byte fileIndex) {
            HLog.toV("-----setFileHandleFinish-----");
            MGLog.d(String.format("setFileHandleFinish:%d", fileIndex));

            byte bId[] = {fileIndex};
            comJni.setGUIBuf(6, bId, bId.length);//GUI传来的命令
        }

        @Override
        public void setMsgBox(byte byId) {
            HLog.toV("-----setMsgBox-----");
            MGLog.d(String.format("setMsgBox:%d", byId));

            byte bId[] = {byId};
            // Message-box answers go to offset 3 instead of 6; setCreateFileByPath uses the same
            // slot.
            comJni.setGUIBuf(3, bId, bId.length);//GUI传来的命令
        }

        @Override
        public void setCreateFileByPath(byte byId) {
            HLog.toV("-----setCreateFileByPath-----");
            MGLog.d(String.format("setCreateFileByPath:%d", byId));

            byte bId[] = {byId};
            comJni.setGUIBuf(3, bId, bId.length);//GUI传来的命令
        }

        @Override
        public void setMsgTitleText(String strTitleText) {
            HLog.toV("-----setMsgTitleText-----");
            byte byTitleText[] = strTitleText.getBytes();
            comJni.setGUIBuf(11, byTitleText, byTitleText.length);//GUI传来的命令
            comJni.setGUIBuf(8, new byte[]{}, 1);
        }

        @Override
        public void setInputBox(byte okOrCancel, String url) {
            HLog.toV("-----setInputBox-----");
            // The added NUL makes the bytes a terminated string; for example, "abc" becomes four
            // bytes. The text is written before setMsgBox stores the button byte at offset 3.
            url += (char) 0x0;
            byte bufUrl[] = (url).getBytes();
            comJni.setGUIBuf(6, bufUrl, bufUrl.length);
            LogUtils.logDiag("setInputBox:" + url);

            setMsgBox(okOrCancel);
        }

        @Override
        public void setFileBox(byte okOrCancel, String url) {
            url += (char) 0x0;
            byte bufUrl[] = (url).getBytes();
            LogUtils.logDiag("setFileBox:" + url);
            // Works like setInputBox, except the text goes to offset 2000 instead of 6.
            comJni.setGUIBuf(2000, bufUrl, bufUrl.length);
            setMsgBox(okOrCancel);
        }

        @Override
        public void setMenuExValue(byte ButtonId, byte[] bufset) {
            // A null buffer skips both the payload at offset 7 and the count at offset 0; an empty
            // buffer writes only a count of 0. The count keeps just the low eight bits, so a
            // 300-byte buffer records 44.
            if (bufset != null) {
                if (bufset.length > 0) {
                    comJni.setGUIBuf(7, bufset, bufset.length);
                }
                comJni.setGUIBuf(0, new byte[]{(byte) (bufset.length & 0xFF)}, 1);
            }
            // The button byte is written last, after any payload.
            comJni.setGUIBuf(6, new byte[]{ButtonId}, 1);
            LogUtils.logDiag("setMenuExValue:" + ButtonId);
        }

        @Override
        public void setMenuCtrlValue(byte ButtonId, String[] strListText) {
            int nLen = strListText.length;
            // Layout: a two-byte big-endian length for each string at 10, 12 and so on, then the
            // string bytes packed from 10 + 2n, the end offset at 8 and the count at 0. For "ab"
            // and "cde", the lengths go at 10 and 12, the text fills 14 to 18, offset 8 gets 19
            // and offset 0 gets 2.
            int pos = 10 + (nLen - 1) * 2;
            pos += 2;
            if (strListText != null) {
                int ptrPos = 0;
                for (int i = 0; i < strListText.length; i++) {
                    int length = strListText[i].getBytes().length;
                    comJni.setGUIBuf(10 + i * 2, new byte[]{(byte) (length >> 8), (byte) (length)}, 2);
                    comJni.setGUIBuf(pos + ptrPos, strListText[i].getBytes(), length);
                    ptrPos += length;
                }

                pos += ptrPos;
                comJni.setGUIBuf(8, new byte[]{(byte) (pos >> 8), (byte) (pos)}, 2);
                comJni.setGUIBuf(0, new byte[]{(byte) (nLen & 0xFF)}, 1);
            }

            comJni.setGUIBuf(6, new byte[]{ButtonId}, 1);
            LogUtils.logDiag("setMenuCtrlValue:" + ButtonId);
        }

        @Override
        public void setCdsValue(byte ButtonId) {
            byte bId[] = {ButtonId};
            // The CDS, update and action values use their own offsets, 0xFFFE, 0xFFFD and 0xFFFB,
            // rather than 6.
            comJni.setGUIBuf(0xFFFE, bId, bId.length);//GUI传来的命令
            LogUtils.logDiag("setCdsValue:" + ButtonId);
        }

        @Override
        public void setCdsUpdate(byte ButtonId) {
            HLog.toV("-----setCdsUpdate-----");
            MGLog.d(String.format("setCdsUpdate:%d", ButtonId));

            // The buffer always receives 0xFC; ButtonId is only logged.
            byte bId[] = {(byte) 0xFC};
            comJni.setGUIBuf(0xFFFD, bId, bId.length);//GUI传来的命令
        }

        @Override
        public void setActValue(byte b) {
            byte bId[] = {b};
            comJni.setGUIBuf(0xFFFB, bId, bId.length);//GUI传来的命令
            LogUtils.logDiag("setActValue:" + b);
        }

        @Override
        public void setTaskID(long taskID) {
            HLog.toV("-----setTaskID-----");

            comJni.setTaskID(taskID);
        }

        @Override
        public void setCurrentPath(String path) throws RemoteException {
            HLog.toV("-----setCurrentPath-----");

            comJni.setCurrentPath(path);
        }

        @Override
        public int getProcessPid() {
            HLog.toV("-----getProcessPid-----");

            return android.os.Process.myPid();
        }

        @Override
        public String getVersions() {
            HLog.toV("-----getVersions-----");

            try {
                byte command[] = {(byte) 0xA5, (byte) 0xA5, 0x00, 0x02, (byte) 0xF0, 0x00, 0x55};
                byte[] bytes = new byte[5];
                // Purging first drops stale input, so the reply read after the one-second wait
                // belongs to this query; at most 22 bytes are read.
                comJni.PurgeComm();
                comJni.sendData(command, command.length);
                SystemClock.sleep(1000);
                byte[] tmp = comJni.recvData(22);
                if (tmp != null) {
                    // Each byte is decoded on its own, so only the ASCII byte 'V' matches; if
                    // there are several, the last one wins, and its four following bytes are
                    // copied. A 'V' in the last four bytes indexes past the array, and the
                    // exception leaves HARDWARE unchanged. If no 'V' arrives, the result is five
                    // NUL characters.
                    for (int i = 0; i < tmp.length; i++) {
                        String msg = new String(new byte[]{tmp[i]}, StandardCharsets.UTF_8);
                        if (msg.equals("V")) {
                            bytes[0] = tmp[i];
                            bytes[1] = tmp[i + 1];
                            bytes[2] = tmp[i + 2];
                            bytes[3] = tmp[i + 3];
                            bytes[4] = tmp[i + 4];
                        }
                    }
                }
                if (bytes[1] == -1) {
                    HARDWARE = "V0.00";
                }
                HARDWARE = new String(bytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
                Log.v("OBVEFEN918", Log.getStackTraceString(e));
                e.printStackTrace();
            }

            return HARDWARE;
        }

        @Override
        public String getLogPath() throws RemoteException {
            HLog.toV("-----getLogPath-----");
            // getLogPath, setBaudRate and read pass straight through to ComJni and return its
            // result unchanged.
            return comJni.getLogPath();

        }

        @Override
        public boolean setBaudRate(int baudRate) throws RemoteException {
            HLog.toV("-----setBaudRate-----");
            return comJni.setBaudRate(baudRate);
        }

        @Override
        public byte[] read(int size) throws RemoteException {
            HLog.toV("-----read-----");

            return comJni.recvData(size);
        }

        @Override
        public int write(byte[] buffer) throws RemoteException {
            HLog.toV("-----write-----");

            // Purging before each send discards any unread input, so data from the device must be
            // read before the next write.
            comJni.PurgeComm();
            return comJni.sendData(buffer, buffer.length);
        }

        @Override
        public String getSN() {
            HLog.toV("-----getSN-----");

            String Sn = "";
            comJni.PurgeComm();
            comJni.sendData(new byte[]{(byte) (0xA5), (byte) (0xA5), 0x00, (byte) (0x01),
                    (byte) (0xF2), (byte) (0x55)}, 6);
            SystemClock.sleep(1000);
            byte[] tmp = comJni.recvData(22);
            // The serial number is the 16 bytes at indices 5 to 20, so a reply shorter than 21
            // bytes gives an empty string.
            if (tmp == null || tmp.length < 21) {
                return Sn;
            }
            try {
                // This decode is only for the log; the returned value comes from the copy below.
                Log.v("ComJni", "SERVICE GETSB " + new String(tmp, "gb2312"));
            } catch (UnsupportedEncodingException e) {
                Log.v("ComJni", "", e);
                e.printStackTrace();
            }
            byte[] array = new byte[16];
            System.arraycopy(tmp, 5, array, 0, array.length);
            try {
                Sn = new String(array, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return Sn;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            HLog.toV("-----onTransact-----");

            // A RemoteException from the base dispatch is swallowed and reported as false, meaning
            // the transaction was not handled.
            boolean b = false;
            try {
                b = super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return b;
        }

        @Override
        public void connectDevices() throws RemoteException {
        }
    };


    /**
     * Copies the whole source, starting at position 0, into dest, replacing its contents. An
     * IOException propagates to load, which then returns null.
     */
    private static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        HLog.toV("-----copyFileUsingFileChannels-----");

        FileChannel inputChannel;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            FileChannel outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            inputChannel.close();
            outputChannel.close();
        } catch (NullPointerException p) {
            p.printStackTrace();
        }

    }
}

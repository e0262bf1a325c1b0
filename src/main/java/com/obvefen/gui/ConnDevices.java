/*
 * Keeps one shared connection to a diagnostic device over either USB serial or Bluetooth and
 * routes every send, receive and purge to whichever link `bUsb` currently selects. The USB and
 * Bluetooth connection callbacks set that flag and the device status, then pass the event to a
 * single `ConnDeviceCallback`. `bindService` starts `DiagService` and registers the `transfer`
 * binder stub with it, so the remote side reads and writes through `readFrame`, `sendData` and
 * `recvData` here. `readFrame` builds one frame (two 0xA5 bytes, two length bytes, payload, one
 * trailing byte) from single-byte and chunked `recvData` calls; `getSN` and `getVersions` send
 * fixed requests and parse their replies through it. Per-serial JSON configs stored in `maps`
 * answer task-file-name and permission queries.
 */
package com.obvefen.gui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hoho.android.usbserial.util.HexDump;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.briravo.utils.MGLog;
import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.ITaskBinder;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.Transfer;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.DeviceStatus;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.HLog;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.bluetooth.BluetoothCallback;
import com.obvefen.bluetooth.DeviceCallback;
import com.obvefen.bluetooth.DiscoveryCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 此类连接不同的设备
 */
public class ConnDevices {
    /**
     * Created once by `instance` with the first context passed in; later calls return it and
     * ignore their context.
     */
    private static ConnDevices connDevices;
    /**
     * A single worker thread, so runnables given to `runIOTaskQuene` run one at a time in the
     * order they were submitted.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(1);//同时只在远程写一条数据
    private Context context;

    /**
     * Starts as UsbNoConn and changes only through `setDeviceStatus`, which the link callbacks
     * call on every connect or failure.
     */
    private DeviceStatus deviceStatus = DeviceStatus.UsbNoConn;
    private UsbCom usbCom;
    private BluetoothCom bluetoothCom;
    private ConnDeviceCallback connDeviceCallback;

    private boolean killService;
    private byte[] sendHead = new byte[]{0x01};
    /**
     * Put in front of each chunk returned by `recvData2` before it is handed to `writeLogData`.
     */
    private byte[] reciveHead = new byte[]{0x02};
    /**
     * Holds the latest chunk read by `recvData` or `recvData2`; each of those calls sets it to
     * null before reading.
     */
    private byte[] dat = null;
    /**
     * True after the USB link connects and false after a Bluetooth device connects; `sendData`,
     * `recvData`, `recvData2`, `purge` and `setBaudRate` pick the link from it.
     */
    public boolean bUsb = false;
    /**
     * Bytes read by `recvData2` beyond what a caller asked for wait here for the next call;
     * `offer` does not add a byte once 40960 are queued, and its result is not checked.
     */
    private BlockingQueue queue = new LinkedBlockingQueue(1024 * 40);

    /**
     * Remote service binder; null until `onServiceConnected` runs, and set back to null by
     * `unbindService`.
     */
    private ITaskBinder mService;
    /**
     * On connect, wraps the binder and registers `transfer` so the service can call back into this
     * object; on disconnect, wakes any thread waiting on `transfer` in `restartRemoteSync`.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.v("ZDEPSREMOTE", "onServiceConnected " + service);
            setmService(ITaskBinder.Stub.asInterface(service));
            try {
                getmService().registerTransferCallback(transfer);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.v("ZDEPSREMOTE", "onServiceDisconnected ");
            // `notifyAll` must run while holding the monitor of `transfer`, the same object
            // `restartRemoteSync` waits on.
            synchronized (transfer) {
                transfer.notifyAll();
            }
        }
    };


    public void runIOTaskQuene(Runnable r) {
        Log.v("ZDEPSREMOTE", "runIOTaskQuene befor ");
        executorService.execute(r);
        Log.v("ZDEPSREMOTE", "runIOTaskQuene after ");
    }

    int DevCount = -1;
    int currentIndex = -1;

    /**
     * @return 1: bluetooth used 0:usb used
     */
    public int IsWiredOrBluetooth() {
        // Returns 0 when `bUsb` is set and 1 otherwise; the initial -1 is always overwritten.
        int iRet = -1;
        if (bUsb) {
            iRet = 0;
        } else {
            iRet = 1;
        }
        return iRet;
    }


    public void killService() {
    }

    private void setmService(ITaskBinder mService) {
        // Logs a new Throwable so that each change of the binder is recorded with its caller's
        // stack trace.
        Log.v("ZDEPSREMOTE", "setmService " + mService, new Throwable());
        this.mService = mService;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ConnDevices instance(Context context) {
        if (connDevices == null) {
            connDevices = new ConnDevices(context);
        }
        return connDevices;
    }

    /**
     * Field initializers run before this body, so the three callback objects passed here are
     * already built; the USB and Bluetooth objects come from their own `instance` methods.
     */
    private ConnDevices(Context context) {
        this.context = context;
        usbCom = UsbCom.instance();
        bluetoothCom = BluetoothCom.instance(LinyingApplication.instance());

        usbCom.registetUsb();

        usbCom.setUsbConnCallback(usbConnCallback);
        bluetoothCom.setDeviceCallback(deviceCallback);
        bluetoothCom.setBluetoothCallback(bluetoothCallback);


    }


    /**
     * Config objects keyed by device serial number; filled by `storeSerialConfig` and read by the
     * task-name and permission lookups.
     */
    Map<String, JsonObject> maps = new HashMap<>();


    /**
     * Falls back to "TaskID.ini" when `vciNum` is empty, has no stored config, or its config lacks
     * "file_name"; a config such as {"file_name":"A.ini"} gives "A.ini".
     */
    public String getTaskName(String vciNum) {
        String taskId = "TaskID.ini";
        if (TextUtils.isEmpty(vciNum)) {
            taskId = "TaskID.ini";
        } else {
            JsonObject permission = maps.get(vciNum);
            if (permission == null) {
                taskId = "TaskID.ini";
            } else {
                JsonElement file_name = permission.get("file_name");
                if (file_name == null) {
                    taskId = "TaskID.ini";
                } else {
                    taskId = file_name.getAsString();
                }
            }
        }

        return taskId;
    }

    /**
     * Binds through the application context with BIND_AUTO_CREATE, which starts the service if
     * needed; the binder arrives later and asynchronously, in `onServiceConnected`.
     */
    public void bindService() {
        Bundle bundle = new Bundle();

        Intent intent = new Intent(context, DiagService.class);

        intent.putExtras(bundle);

        boolean rst = context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        Log.v("ZDEPSREMOTE", "服务开启的结果=" + "isBind=" + rst);

    }
    /**
     * Unregisters the callback while the binder still answers pings, clears `mService`, unbinds,
     * waits 500 ms, then kills the process whose pid the service reports; any exception in these
     * steps makes it bind again.
     */
    public void unbindService(boolean kill) {
        Log.v("ZDEPSREMOTE", "unbindService ");
        killService = kill;
        try {
            ITaskBinder mServiceBak = getmService();
            if (mServiceBak != null && mServiceBak.asBinder().pingBinder())
                mServiceBak.unregisterTransferCallback(transfer);
            setmService(null);
            context.getApplicationContext().unbindService(mConnection);
            SystemClock.sleep(500);
            if (mServiceBak != null)
                android.os.Process.killProcess(mServiceBak.getProcessPid());
        } catch (Exception e) {
            bindService();
            Log.v("ZDEPSREMOTE", "unbindService ", e);
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller: it must run off the main thread, because `onServiceConnected` is
     * delivered on the main looper and the polling loop below would never see `mService` set.
     */
    public boolean restartRemoteSync(Activity activity) {
        //kill
        if (getmService() != null) {
            try {
                if (getmService().asBinder().pingBinder())
                    getmService().unregisterTransferCallback(transfer);
                unbindService(true);
                Log.v("ZDEPSREMOTE", "wait service stop ");
                // Waits at most one second, or less if `onServiceDisconnected` calls `notifyAll`
                // on `transfer`.
                synchronized (transfer) {
                    transfer.wait(1000);
                }
                Log.v("ZDEPSREMOTE", "wait service stop out ");
            } catch (Throwable e) {
                // Any failure, including an interrupt during the wait, is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        //bind
        bindService();
        // Polls every 500 ms until a live binder is present, and gives up with false as soon as
        // the activity is finishing or destroyed.
        while (getmService() == null || !getmService().asBinder().pingBinder()) {
            Log.v("ZDEPSREMOTE", "wait for start ");
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }

            SystemClock.sleep(500);
        }

        // True only if the activity is still alive once the service is connected.
        return !(activity.isDestroyed() || activity.isFinishing());
    }


    /**
     * Does nothing when there is no binder or it no longer answers pings; a remote failure is
     * rethrown unchecked.
     */
    public void unregisTransfer() {
        if (getmService() != null && getmService().asBinder().pingBinder())
            try {
                getmService().unregisterTransferCallback(transfer);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
    }

    /**
     * Passes the value to the USB link only; an IOException is printed and not reported to the
     * caller.
     */
    public void setRts(boolean value) {
        try {
            usbCom.setRts(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Ignored while Bluetooth is already connected; the result of the attempt arrives later
     * through `deviceCallback`.
     */
    public void startConnecting(BluetoothDevice device) {
        if (bluetoothCom.isConnected()) {
            return;
        }
        bluetoothCom.connectAddr(device.getAddress());
    }

    public boolean isUsbConnected() {
        return usbCom.usbInsert();
    }

    public boolean isBlueConnected() {
        return bluetoothCom.isConnected();
    }

    //关闭usb
    public void closeUsb() {
        usbCom.close();
    }


    /**
     * True if either link is up; both can be true at once, and `bUsb` decides which one is used.
     */
    public boolean isConnected() {
        return usbCom.usbInsert() || bluetoothCom.isConnected();
    }

    /**
     * Returns {hardware version, serial}; an entry stays null when its reply was empty, and any
     * exception gives an empty array. The serial is read before the version, and each value found
     * is saved (hardware to preferences, serial to `ActiveObject`).
     */
    public String[] setVersion() {
        String[] versions = new String[2];
        try {
            String vciNum = getSN();
            String hardWare = getVersions();
            LogUtils.logVci("setVersion vciNum=" + vciNum + " hardVersion=" + hardWare);
            if (!TextUtils.isEmpty(hardWare)) {
                versions[0] = hardWare;
                SharedPreferencesHelper.getSpp().putValue("hardWare", versions[0]);
            }
            if (!TextUtils.isEmpty(vciNum)) {
                versions[1] = vciNum;
                ActiveObject.getInstance().setVciTemp(vciNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logVci(Log.getStackTraceString(e) + "");
            return new String[0];
        }
        return versions;
    }

    /**
     * Purges, sends the seven-byte request, reads one frame within 2 s, and copies five bytes
     * starting at each 'V' byte, so the last 'V' wins. With no 'V', the result is five zero bytes
     * decoded as text, which is not empty. A 'V' in the last four bytes throws, and the method
     * returns "".
     */
    public String getVersions() {
        String firmversion = "";
        try {
            byte[] out_version = new byte[5];
            byte[] versionCmd = new byte[]{(byte) 0xA5, (byte) 0xA5, 0x00, 0x02, (byte) 0xF0, 0x00, (byte) 0x55};
            for (int i = 0; i < out_version.length; i++) {
                out_version[i] = 0;
            }
            // Drops stale input first so that the frame read next answers this request.
            transfer.purge();
            transfer.sendData(versionCmd, 7);
            byte[] b = readFrame(2000);

            if (b != null && b.length > 0) {
                for (int i = 0; i < b.length; i++) {
                    if (new String(new byte[]{b[i]}, StandardCharsets.UTF_8).equals("V")) {
                        out_version[0] = b[i];
                        out_version[1] = b[i + 1];
                        out_version[2] = b[i + 2];
                        out_version[3] = b[i + 3];
                        out_version[4] = b[i + 4];
                    }
                }
                firmversion = new String(out_version, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Log.v("OBVEFEN918", Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return firmversion;
    }

    /**
     * Resets the debug frame buffer and reads up to 200 bytes once to drain them, then empties the
     * active link's buffer. It returns a summary string with the link's purge result and the
     * drained bytes in hex.
     */
    public String purge() {
        oneOrder.reset();
        byte[] drained = recvData(200);
        if (drained != null)
            LogUtils.logVci("purge:" + (drained == null ? 0 : drained.length) +
                    " " + SerialInputOutputManager.byteArrayToHexStr(drained) + "...");
        if (bUsb) {
            return drained != null ?
                    "purge:" + usbCom.purge() + " " + SerialInputOutputManager.byteArrayToHexStr(drained) + "..."
                    : "purge:" + usbCom.purge();
        } else {
            return drained != null ?
                    "purge:" + bluetoothCom.purge() + " " + SerialInputOutputManager.byteArrayToHexStr(drained) + "..."
                    : "purge:" + bluetoothCom.purge();
        }
    }

    /**
     * Updated only when `getSN` gets a reply long enough to hold a serial.
     */
    private String nowSerialNo = "";

    public String getNowSerialNo() {
        return nowSerialNo;
    }


    /**
     * Replaces any config already stored for the same serial.
     */
    public void storeSerialConfig(String serialNo, JsonObject serialConfig) {
        maps.put(serialNo, serialConfig);
        Log.v("DiagnosisPermission", "storeSerialConfig key=" + serialNo + " object=" + serialConfig);
    }

    /**
     * Returns without storing when either argument is empty or Gson yields null; malformed JSON
     * makes Gson throw, and that propagates to the caller.
     */
    public void storeSerialConfig(String serialNo, String serialConfig) {
        Log.v("DiagnosisPermission", "storeSerialConfig2 key=" + serialNo + " value=" + serialConfig);
        if (TextUtils.isEmpty(serialNo) || TextUtils.isEmpty(serialConfig)) {
            return;
        }
        JsonObject serialConfigObj = new Gson().fromJson(serialConfig, JsonObject.class);
        if (serialConfigObj == null) {
            return;
        }
        storeSerialConfig(serialNo, serialConfigObj);
    }

    public boolean hasReflashPermission(String serialNo) {
        return hasBrandPermission(serialNo, "Reflash");
    }

    /**
     * True when the config has a "data" object holding an array under `category`; the array's
     * contents are not checked, so {"data":{"Reflash":[]}} grants "Reflash".
     */
    public boolean hasBrandPermission(String serialNo, String category) {
        boolean hasPermission = false;
        JsonObject json = maps.get(serialNo);
        Log.v("DiagnosisPermission", "hasBrandPermission jsonObject=" + json);
        if (json == null) {
            return hasPermission;
        }
        JsonObject data = json.getAsJsonObject("data");
        if (data == null) {
            return hasPermission;
        }
        JsonArray ecus = data.getAsJsonArray(category);
        if (ecus != null) {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Looks up `category` at the top level of the config, not under "data", and needs an exact
     * string match; with {"A":["t1","t2"]}, category "A" and carType "t2" give true.
     */
    public boolean hasBrandSubPermission(String serialNo, String category, String carType) {
        boolean hasPermission = false;
        JsonObject json = maps.get(serialNo);
        if (json == null) {
            return hasPermission;
        }
        JsonArray ecus = json.getAsJsonArray(category);
        if (ecus != null) {
            for (int i = 0; i < ecus.size(); i++) {
                if (carType.equals(ecus.get(i).getAsString())) {
                    hasPermission = true;
                    break;
                }
            }
        }
        return hasPermission;
    }

    /**
     * Sends the six-byte request and reads one frame within 2 s. The reply needs at least 17
     * bytes: 4 header bytes, 1 more byte, then the 12 serial bytes taken from index 5. A shorter
     * reply gives "".
     */
    private String getSN() {
        String serial = "";
        try {
            byte[] snCmd = new byte[]{(byte) 0xA5, (byte) 0xA5, (byte) 0x00, (byte) 0x01, (byte) 0xF2, (byte) 0x55};
            transfer.purge();
            transfer.sendData(snCmd, 6);
            byte[] buffer = readFrame(2000);
            if (buffer.length < 17) {
                return "";
            }
            serial = new String(buffer, 5, 12);
            Log.v("ComJni", "GETSN:" + serial + " " + SerialInputOutputManager.byteArrayToHexStr(buffer));
            nowSerialNo = serial;
        } catch (Throwable e) {
            Log.v("ComJni", "", e);
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * When debug logging is on, logs the bytes in hex, then writes through the active link and
     * returns that link's result; `offset` is passed only to the USB link.
     */
    public int sendData(byte[] data, int offset, int len) {


        if (LogUtils.isDebug) {

            if (data != null && data.length > 0) {
                String strData = SerialInputOutputManager.byteArrayToHexStr(data);
                Log.v("logVci", "send:" + len + " " + strData);
                LogUtils.nlogVcin("sendData:" + len + " ",strData);
            } else
                LogUtils.nlogVcin("sendData:"," null ");
        }
        int value = 0;
        if (bUsb) {
            value = usbCom.sendData(data, offset, len);
        } else {
            value = bluetoothCom.sendData(data, len);
        }

        return value;
    }

    /**
     * Starts at offset 0; the `transfer` stub's `sendData` comes through here.
     */
    public int sendData(byte[] data, int len) {
        return sendData(data, 0, len);
    }

    /**
     * In debug mode, gathers received chunks until one A5 A5 frame is complete; `purge` also
     * resets it.
     */
    ByteArrayOutputStream oneOrder = new ByteArrayOutputStream();

    /**
     * Returns an empty array when neither link is connected, and otherwise whatever the active
     * link returns, which may be null. The debug buffer is cleared once it holds bytes[3] + 5
     * bytes: with bytes[3] = 3, that is 4 header + 3 payload + 1 trailing = 8 bytes.
     */
    public byte[] recvData(int len) {
        if (!isConnected()) {
            return new byte[0];
        }
        dat = null;
        if (bUsb) {
            dat = usbCom.recvData(len);
        } else {
            dat = bluetoothCom.recvData(len);
        }
        if (LogUtils.isDebug) {
            if (dat != null && dat.length > 0) {
                String strData = SerialInputOutputManager.byteArrayToHexStr(dat);
                LogUtils.logVcin("recv:" + dat.length + " " , strData );
                Log.v("logVci", "recv:" + dat.length + " " + strData);

                oneOrder.write(dat, 0, dat.length);

                byte[] bytes = oneOrder.toByteArray();

                if (bytes.length >= 4 && (byte) 0xA5 == bytes[0] && (byte) 0xA5 == bytes[1]) {
                    if (bytes.length < bytes[3] + 5) {
                        return dat;
                    } else {
                        oneOrder.reset();
                    }
                }

            }
        }
        return dat;
    }

    /**
     * Keeps reading until `len` bytes are gathered or `timeout` ms pass, and returns what it has,
     * possibly fewer bytes. For example, len 10 with chunks of 4 and 6 bytes returns all 10
     * joined.
     */
    public byte[] recvDataTimeout(int len, int timeout) throws IOException {

        if (!isConnected()) {
            return new byte[0];
        }

        long t1 = System.currentTimeMillis();

        ByteArrayOutputStream bops = new ByteArrayOutputStream();

        while ((System.currentTimeMillis() - t1) < timeout) {
            byte[] dat = null;
            if (bops.size() < len) {
                dat = recvData(len - bops.size());
            } else if (bops.size() >= len) {
                return bops.toByteArray();
            }

            if (dat != null)
                bops.write(dat);

            if (dat != null && dat.length >= len)
                return dat;
        }

        return bops.toByteArray();
    }

    /**
     * Reads from the active link (the supplied stream for Bluetooth), queues every byte, and
     * returns at most `len` bytes from the front of the queue; the rest stay queued for the next
     * call. If 30 bytes are queued and len is 20, it returns 20 and leaves 10. It returns null
     * when nothing is queued.
     */
    public byte[] recvData2(BluetoothCom.Callback stream, int len) {
        dat = null;
        if (bUsb) {
            dat = usbCom.recvData(len);
        } else {
            dat = bluetoothCom.recvData2(stream);
        }
        if (dat != null) {
            for (int i = 0; i < dat.length; i++) {
                queue.offer(dat[i]);
            }
        }
        if (queue.isEmpty()) {
            return null;
        }
        int size = queue.size();

        if (size > len) {
            size = len;
        }

        dat = new byte[size];

        try {
            for (int i = 0; i < dat.length; i++) {
                // The queue is raw-typed, so each polled Object is cast and unboxed back to a
                // byte.
                dat[i] = (byte) queue.poll();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (dat != null) {
            try {
                byte[] bytes = FileUtils.byteMergerAll(reciveHead, dat);
                writeLogData(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dat;
    }

    public void writeLogData(byte[] dat) {
    }

    /**
     * Shared by every `readFrame` call; each exit path resets it so the next call starts empty.
     */
    ByteArrayOutputStream bops = new ByteArrayOutputStream();
    int heads = 0;

    /**
     * Collects a 4-byte header (two 0xA5 bytes, then any two bytes) one byte at a time. A byte
     * that does not fit is logged and skipped without resetting the count, so A5 xx A5 still
     * counts as two A5 bytes. It then reads the payload plus the trailing byte. The timeout counts
     * from the start of the call and covers both phases.
     */
    public byte[] readFrame(int TimeOut) {

        if (!isConnected()) {
            return new byte[0];
        }

        long t1 = System.currentTimeMillis();
        int headCount = 0;

        try {
            while ((headCount < 4) && isConnected()) {
                if ((System.currentTimeMillis() - t1) >= TimeOut) {
                    break;
                }

                byte[] oneData = recvData(1);
                if (oneData == null || oneData.length != 1) {

                    // No byte available: pause 10 ms before polling again.
                    SystemClock.sleep(10);

                } else if ((headCount == 0 || headCount == 1) && (oneData[0] == (byte) 0xA5)) {
                    headCount++;
                    bops.write(oneData, 0, oneData.length);
                    Log.v("ConnDevices", "one data " + HexDump.dumpHexString(oneData));
                } else if ((headCount == 2) || (headCount == 3)) {
                    headCount++;
                    bops.write(oneData, 0, oneData.length);
                    Log.v("ConnDevices", "one data " + HexDump.dumpHexString(oneData));
                } else {
                    Log.v("ConnDevices", "error one data " + HexDump.dumpHexString(oneData));
                }

            }

            byte[] heads = bops.toByteArray();
            // The header was not complete before the timeout or the disconnect, so an empty array
            // is returned.
            if (heads == null || heads.length != 4) {

                Log.v("ConnDevices", "heads data NuLL : " + HexDump.dumpHexString(bops.toByteArray()));
                bops.reset();
                return new byte[0];
            }

            Log.v("ConnDevices", "heads data " + HexDump.dumpHexString(bops.toByteArray()));

            // payload length from header bytes 2 (high) and 3 (low), plus one trailing byte
            int lens = ((heads[2] << 24) >>> 16 | (heads[3] << 24) >>> 24) + 1;
            // For a header A5 A5 01 02, lens = 0x0102 + 1 = 259; the shifts mask each signed byte
            // to 0–255, so 0xFF counts as 255, not -1.
            int realLen = 0;

            while (realLen < lens && (System.currentTimeMillis() - t1) < TimeOut) {
                byte[] dats = recvData(lens - realLen);
                // A chunk longer than the bytes still needed is treated as no data and dropped,
                // followed by a 2 ms pause.
                if (dats == null || dats.length > lens - realLen) {
                    SystemClock.sleep(2);
                } else {
                    realLen = realLen + dats.length;
                    bops.write(dats, 0, dats.length);
                }
            }
            Log.v("ConnDevices", "values data " + HexDump.dumpHexString(bops.toByteArray()));
            // Holds the 4 header bytes, payload and trailing byte; it is shorter if the timeout
            // hit during the payload.
            byte[] retBytes = bops.toByteArray();
            bops.reset();
            return retBytes;

        } catch (Throwable e) {
            // Any Throwable clears the shared buffer and gives an empty array.
            bops.reset();
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Goes through the stub, so it applies only on USB; on Bluetooth it returns true and changes
     * nothing.
     */
    public boolean setBaudRate(int iBaudRate) throws RemoteException {
        return transfer.setBaudRate(iBaudRate);
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setConnDeviceCallback(ConnDeviceCallback connDeviceCallback) {
        this.connDeviceCallback = connDeviceCallback;
    }

    /**
     * Binder stub registered with the remote service; its calls go to the singleton `connDevices`.
     * The same object serves as the monitor for the wait in `restartRemoteSync` and the notify in
     * `onServiceDisconnected`.
     */
    public Transfer transfer = new Transfer.Stub() {

        public byte[] readFrame(int TimeOut) throws RemoteException {

            return connDevices.readFrame(TimeOut);
        }

        public int IsWiredOrBluetooth() throws RemoteException {
            return connDevices.IsWiredOrBluetooth();
        }

        public int sendData(byte[] data, int len) throws RemoteException {
            return connDevices.sendData(data, len);
        }

        public byte[] recvData(int len) throws RemoteException {
            return connDevices.recvData(len);
        }

        // The summary string that `purge` returns is not passed on.
        public void purge() throws RemoteException {
            ConnDevices.this.purge();
        }

        public boolean setBaudRate(int iBaudRate) throws RemoteException {

            HLog.toV("-----transfer-----setBaudRate(int baudRate)-----");

            try {
                // Only the USB link's parameters are changed; an IOException gives false.
                if (bUsb)
                    usbCom.setParameters(iBaudRate);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        // Passes every transaction to the generated stub; a RemoteException from it is printed and
        // the call returns false.
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {

            HLog.toV("-----transfer-----onTransact(int code, Parcel data, Parcel reply, int flags)-----");

            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        }
    };


    /**
     * Every Bluetooth adapter state handler is empty, so adapter state changes have no effect
     * here.
     */
    public BluetoothCallback bluetoothCallback = new BluetoothCallback() {
        @Override
        public void onBluetoothTurningOn() {
        }

        @Override
        public void onBluetoothOn() {
        }

        @Override
        public void onBluetoothTurningOff() {
        }

        @Override
        public void onBluetoothOff() {
        }

        @Override
        public void onUserDeniedActivation() {
        }
    };


    /**
     * Every discovery handler has an empty body.
     */
    public DiscoveryCallback discoveryCallback = new DiscoveryCallback() {

        public void onDiscoveryStarted() {


        }

        public void onDiscoveryFinished() {

        }

        public void onDeviceFound(BluetoothDevice device) {

        }

        public void onDevicePaired(BluetoothDevice device) {

        }

        public void onDeviceUnpaired(BluetoothDevice device) {

        }

        public void onError(String errorMessage) {

        }

    };

    /**
     * Every handler that changes status calls `connDeviceCallback` without a null check, so
     * `setConnDeviceCallback` must be called before a link event arrives.
     */
    public DeviceCallback deviceCallback = new DeviceCallback() {

        // Records the device address, switches traffic to Bluetooth, then reports success.
        public void onDeviceConnected(BluetoothDevice device) {
            if (device != null)
                ActiveObject.getInstance().setVciAddress(device.getAddress());
            bUsb = false;
            setDeviceStatus(DeviceStatus.BluetoothConn);
            connDeviceCallback.connSucc(getDeviceStatus());
            Log.v("ConnDevices", "connDeviceCallback.connSucc 713");
        }

        // Sets BlueNoConn and reports failure; `bUsb` is left as it was.
        public void onDeviceDisconnected(BluetoothDevice device, String message) {
            setDeviceStatus(DeviceStatus.BlueNoConn);
            connDeviceCallback.connFaild(deviceStatus);
        }

        public void onMessage(String message) {
            MGLog.i(message);
        }

        // Logs the message and reports failure with it.
        public void onError(String message) {


            MGLog.i(message);
            setDeviceStatus(DeviceStatus.BlueNoConn);
            connDeviceCallback.connFaild(deviceStatus, message);

        }

        // Reports failure only when no USB link is present, so a Bluetooth error does not replace
        // a live USB status.
        public void onConnectError(BluetoothDevice device, String message) {
            MGLog.i(message);

            if (!isUsbConnected()) {
                setDeviceStatus(DeviceStatus.BlueNoConn);
                connDeviceCallback.connFaild(deviceStatus, message);
            }
        }
    };

    public UsbConnCallback usbConnCallback = new UsbConnCallback() {
        @Override
        public void connSuss() {
            //如果usb接通  要把蓝牙解除绑定
            bluetoothCom.breakOffConnect();
            Log.v("ConnDevices", "usb connected ");
            // Set after Bluetooth has been broken off, so all traffic then goes over USB.
            bUsb = true;
            setDeviceStatus(DeviceStatus.UsbConn);
            connDeviceCallback.connSucc(deviceStatus);
            Log.v("ConnDevices", "connDeviceCallback.connSucc 749");

        }

        // USB failure sets the status but leaves `bUsb` as it was.
        @Override
        public void connFaild() {
            setDeviceStatus(DeviceStatus.UsbNoConn);
            connDeviceCallback.connFaild(deviceStatus);
        }

        @Override
        public void connFaild(String errMsg) {
            setDeviceStatus(DeviceStatus.UsbNoConn);
            connDeviceCallback.connFaild(deviceStatus, errMsg);
        }

        @Override
        public void usbInsertListen() {


        }
    };


    /**
     * Null before the service connects and after `unbindService`; callers check it before use.
     */
    public ITaskBinder getmService() {
        return mService;
    }


}

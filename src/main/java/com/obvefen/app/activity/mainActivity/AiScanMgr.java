/*
 * Runs a scan of vehicle systems over a byte link: command frames go out through a DataTransfer,
 * framed replies come back, and the ids in a successful reply become Items described by lines of a
 * config file. The work is a small state machine. start() and reScan() queue a loop on the
 * ConnDevices IO queue that calls handleProcess() on the current state until it returns true or
 * stopFlag is set, then calls processResult() on whichever state is current. PreScanState polls
 * the status and picks the next state, and ScanningState hands back to PreScanState.
 */
package com.obvefen.app.activity.mainActivity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.hoho.android.usbserial.util.HexDump;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.R;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.gui.ConnDevices;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AiScanMgr {
    /**
     * Created by the first getInstance call, whose filename decides which config is read for as
     * long as the instance lives.
     */
    static AiScanMgr instance;
    BufferedReader bufr;
    /**
     * Payload of the last status reply with its 4-byte frame header removed; written by reScan and
     * PreScanState, then parsed by ScanSuccessState.
     */
    byte[] result;
    DataTransfer dataTransfer;
    ScanResultCallBack callBack;
    Handler mainHandler = new Handler(Looper.getMainLooper()) {

    };
    /**
     * Set by stop() and cleared by start(); the state loops and every handleProcess check it, so a
     * running scan ends once the current read returns.
     */
    boolean stopFlag = false;
    /**
     * Scratch buffer shared by readFrame and readTimeOut; each resets it before returning, so they
     * rely on only one read running at a time.
     */
    ByteArrayOutputStream bops = new ByteArrayOutputStream();
    /**
     * State the loop runs next; handleProcess replaces it to move on. start() does not reset it,
     * so a new run begins from whichever state the last run ended in.
     */
    State state = new PreScanState();
    private Context mContext;

    /**
     * Uses cacheDir/config/<filename> if it exists, else the bundled TaskID.ini asset, and marks
     * the start with a read-ahead limit one past the available byte count so getPathById can
     * reset() to the top after reading to the end. An IOException is only printed, and bufr may be
     * left null.
     */
    private AiScanMgr(Context context, String filename) {
        mContext = context;
        try {
            File file = new File(mContext.getCacheDir().getAbsolutePath() + "/config/" + filename);
            if (file.exists()) {
                InputStream is = new FileInputStream(file);
                bufr = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                bufr.mark(is.available() + 1);
            } else {
                InputStream is = context.getResources().getAssets().open("TaskID.ini");
                bufr = new BufferedReader(new InputStreamReader(is));
                bufr.mark(is.available() + 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Later calls ignore both arguments and return the first instance.
     */
    public static AiScanMgr getInstance(Context context, String filename) {
        if (instance == null) {
            instance = new AiScanMgr(context, filename);
        }
        return instance;
    }

    public ScanResultCallBack getResultCallBack() {
        return callBack;
    }

    public void setResultCallBack(ScanResultCallBack resultCallBack) {
        this.callBack = resultCallBack;
    }

    public void setDataTransfer(DataTransfer dataTransfer) {
        this.dataTransfer = dataTransfer;
    }

    /**
     * Sends the 0x72 command and checks its reply on the IO queue. A missing or short reply, a
     * wrong header, an empty payload or a payload not starting 0x72, 0x01 runs ScanFailState;
     * otherwise the loop restarts from PreScanState. Does nothing while stopFlag is set, so
     * start() must have run after any stop().
     */
    public void reScan() {
        if (stopFlag) {
            return;
        }
        ConnDevices.instance(mContext).runIOTaskQuene(new Runnable() {
            @Override
            public void run() {
                Log.v("AiScanMgr", "reScan ");
                // Frame layout as readFrame expects it: two sync bytes of -91 (0xA5), a two-byte
                // length of 2, then length+1 bytes, here 0x72, 0 and a last byte.
                write(new byte[]{-91, -91, 0, 2, 0x72, 0, 85});
                //读取状态
                byte[] buffer = readFrame(3000);
                // readFrame returns the 4 header bytes plus payload, so 4 bytes or fewer means no
                // payload arrived.
                if (buffer == null || buffer.length <= 4) {
                    state = new ScanFailState();
                    while (!state.handleProcess()) {
                        if (stopFlag) {
                            break;
                        }
                    }
                    state.processResult();
                    hideTip();
                    Log.v("AiScanMgr", "reScan end");
                    return;
                }
                if (buffer[0] != -91 || buffer[1] != -91) {
                    state = new ScanFailState();
                    while (!state.handleProcess()) {
                        if (stopFlag) {
                            break;
                        }
                    }
                    state.processResult();
                    hideTip();
                    Log.v("AiScanMgr", "reScan end4");
                    return;
                }
                result = Arrays.copyOfRange(buffer, 4, buffer.length);
                if (result == null || result.length <= 0) {
                    state = new ScanFailState();
                    while (!state.handleProcess()) {
                        if (stopFlag) {
                            break;
                        }
                    }
                    state.processResult();
                    hideTip();
                    Log.v("AiScanMgr", "reScan end1");
                    return;
                }
                // The payload must echo the command byte 0x72 followed by 1 before the status poll
                // runs.
                if (result[0] != 0x72 || result[1] != 1) {
                    state = new ScanFailState();
                    while (!state.handleProcess()) {
                        if (stopFlag) {
                            break;
                        }
                    }
                    state.processResult();
                    hideTip();
                    Log.v("AiScanMgr", "reScan end3");
                    return;
                }
                state = new PreScanState();
                while (!state.handleProcess()) {
                    if (stopFlag) {
                        break;
                    }
                }
                state.processResult();
                hideTip();
                Log.v("AiScanMgr", "reScan end2");
            }
        });
    }

    public void stop() {
        stopFlag = true;
    }

    /**
     * Clears stopFlag and runs the current state on the IO queue. processResult runs on the state
     * current when the loop ends, which may not be the object the loop began with.
     */
    public void start() {
        stopFlag = false;
        Log.v("AiScanMgr", "start ");
        ConnDevices.instance(mContext).runIOTaskQuene(new Runnable() {
            @Override
            public void run() {
                while (!state.handleProcess()) {
                    if (stopFlag) {
                        break;
                    }
                }
                state.processResult();
                Log.v("AiScanMgr", "end ");
            }
        });
    }

    /**
     * Drops data silently when no DataTransfer is set.
     */
    void write(byte[] data) {
        if (dataTransfer != null) {
            dataTransfer.write(data);
        }
    }

    /**
     * Returns null without a DataTransfer; the read loops treat null as no data, sleep and retry
     * until their timeout.
     */
    byte[] read(int maxLength) throws RemoteException {
        if (dataTransfer != null) {
            return dataTransfer.read(maxLength);
        }
        return null;
    }

    //读取固定数据长度
    byte[] readTimeOut(int num) {
        // Collects up to num bytes one at a time within a fixed 3000 ms window. On timeout it
        // returns the shorter array gathered so far, and it returns null only if a read throws.
        long lastTime = System.currentTimeMillis();
        int tmpnum = 0;
        try {
            while (tmpnum < num) {
                if (System.currentTimeMillis() - lastTime >= 3000) {
                    break;
                }
                byte[] buffer = read(1);
                if (buffer == null || buffer.length != 1) {
                    SystemClock.sleep(10);
                    Log.v("AiScanMgr", "SystemClock.sleep(10)");
                } else {
                    tmpnum += buffer.length;
                    bops.write(buffer, 0, buffer.length);
                    Log.v("AiScanMgr", "read data one byte:" + HexDump.dumpHexString(buffer));
                }
            }
            Log.v("AiScanMgr", "all data " + HexDump.dumpHexString(bops.toByteArray()));
            byte[] data = bops.toByteArray();
            bops.reset();
            return data;
        } catch (Throwable e) {
            bops.reset();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one frame: two sync bytes of -91, two length bytes, then length+1 more bytes, all
     * within one timeout counted from entry. Returns header plus payload. The result is an empty
     * array if the header is incomplete or a read throws, and a short array if the payload times
     * out.
     */
    byte[] readFrame(int timeout) {
        long lastTime = System.currentTimeMillis();
        try {
            int tmpnum = 0;
            while (tmpnum < 4) {
                if (System.currentTimeMillis() - lastTime >= timeout) {
                    break;
                }
                byte[] buffer = read(1);
                if (buffer == null || buffer.length != 1) {
                    SystemClock.sleep(10);
                } else {
                    // Bytes other than -91 in the sync positions are dropped without resetting the
                    // count, so any two -91 bytes in the stream complete the sync.
                    if (tmpnum == 0 || tmpnum == 1) {
                        if (buffer[0] == -91) {
                            tmpnum++;
                            bops.write(buffer, 0, buffer.length);
                            Log.v("AiScanMgr", "one data " + HexDump.dumpHexString(buffer));
                        } else {
                            Log.v("AiScanMgr", "error one data " + HexDump.dumpHexString(buffer));
                        }
                    } else if (tmpnum == 2 || tmpnum == 3) {
                        tmpnum++;
                        bops.write(buffer, 0, buffer.length);
                        Log.v("AiScanMgr", "one data2 " + HexDump.dumpHexString(buffer));
                    } else {
                        Log.v("AiScanMgr", "error one data " + HexDump.dumpHexString(buffer));
                    }
                }
            }
            byte[] header = bops.toByteArray();
            if (header == null || header.length != 4) {
                Log.v("AiScanMgr", "heads data NuLL : " + HexDump.dumpHexString(bops.toByteArray()));
                bops.reset();
                return new byte[0];
            } else {
                Log.v("AiScanMgr", "heads data " + HexDump.dumpHexString(bops.toByteArray()));
            }
            // Masks each length byte to 0..255 and joins them big-endian: header bytes 0x01, 0x02
            // give 0x0100 | 0x02 = 258, so 259 bytes are read, one more than the length field.
            int highLen = ((header[2] << 24) >>> 16);
            int lowLen = ((header[3] << 24) >>> 24);
            int lengthField = lowLen | highLen;
            int realLen = lengthField + 1;
            tmpnum = 0;
            while (tmpnum < realLen) {
                if (System.currentTimeMillis() - lastTime >= timeout) {
                    break;
                }
                // Asks for exactly the remaining count; a null reply or one longer than requested
                // is ignored after a 2 ms sleep.
                byte[] buffer = read(realLen - tmpnum);
                if (buffer == null || buffer.length > (realLen - tmpnum)) {
                    SystemClock.sleep(2);
                } else {
                    tmpnum += buffer.length;
                    bops.write(buffer, 0, buffer.length);
                }
            }

            Log.v("AiScanMgr", "values data len=" + realLen + " " + HexDump.dumpHexString(bops.toByteArray()));
            byte[] data = bops.toByteArray();
            bops.reset();
            return data;
        } catch (Throwable e) {
            bops.reset();
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Reads the config from the mark for the first line that contains the id as 0x plus eight hex
     * digits in either case, e.g. 26 gives 0x0000001a or 0x0000001A. The line is split at '=': the
     * first part becomes taskId, and the second is cut at its last backslash into path and name.
     * reset() returns to the mark so the next lookup starts from the top. With no match the Item
     * carries only the id.
     */
    Item getPathById(int id) {
        String value1 = String.format("0x%08x", id);
        String value2 = String.format("0x%08X", id);
        Item item = new Item();
        item.id = id;
        try {
            do {
                if (bufr.ready()) {
                    String line = bufr.readLine();
                    Log.v("AiScanMgr", "  " + line + " " + value1 + " " + value2 + " " + id);
                    if (line.indexOf(value1) >= 0 || line.indexOf(value2) >= 0) {
                        String[] parts = line.split("=");
                        String path = parts[1];
                        int lastBackslash = path.lastIndexOf("\\");
                        item.taskId = parts[0];
                        item.path = path.substring(0, lastBackslash);
                        item.name = path.substring(lastBackslash + 1, path.length());
                        if (line.indexOf("enable=false") >= 0) {
                            item.enable = false;
                            item.name = "付费功能，请联系经销商进行付费开通！";
                        }
                        break;
                    }
                } else {
                    break;
                }
            } while (true);
            bufr.reset();
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("AiScanMgr", "getPathById  " + id + " ", e);
        }
        return item;
    }

    /**
     * Linear search of carType by code. An unknown code is logged and yields null, which
     * ScanSuccessState turns into an empty typeName.
     */
    carType getByteInt(int type) {
        for (carType ct : carType.values()
                ) {
            if (ct.value == type) {
                return ct;
            }
        }
        LogUtils.logVci("未知扫描类型 " + String.format("%x", type));
        return null;
    }
    public void hideTip() {
    }

    /**
     * onSuccess and the ScanFailState onFail are posted to the main thread. The onFail calls from
     * PreScanState.processResult and ScanSuccessState run on the loop's own thread.
     */
    public interface ScanResultCallBack {
        void onProgress(String msg);

        void onSuccess(List<Item> items);

        void onFail(String msg);

    }

    /**
     * The callers treat a null or short read as "nothing yet" and retry until their timeout.
     */
    public interface DataTransfer {
        void write(byte[] data);

        byte[] read(int maxLength);
    }

    /**
     * handleProcess returns false to keep the loop going, usually after replacing state, and true
     * to end it; processResult runs once after the loop ends.
     */
    interface State {
        boolean handleProcess();

        void processResult();
    }

    public static class Item {
        public int id;
        public String taskId;
        public String path;
        public String name;
        public String typeName;
        /**
         * Cleared by getPathById for config lines marked enable=false, which also get a fixed
         * message as name.
         */
        boolean enable = true;
    }

    class PreScanState implements State {
        String statusMessage = "";

        @Override
        public boolean handleProcess() {
            return ProcessOrder();
        }

        /**
         * Writes the 0x70 status command and reads the reply. The first two payload bytes pick the
         * next state: 0x7000 scanning, 0x7001 fail, 0x7002 success. Any other value keeps this
         * state, so the loop polls again. A missing reply, bad header or exception returns true,
         * so processResult reports failure.
         */
        public boolean ProcessOrder() {
            if (stopFlag) {
                return false;
            }
            try {
                //访问前读取状态
                byte[] buffer = {-91, -91, 0, 2, 112, 0, 85};
                write(buffer);
                buffer = readFrame(3000);
                if (buffer == null || buffer.length <= 4) {
                    statusMessage = "获取命令结果 1没有返回值或返回值错误 " + HexDump.dumpHexString(buffer);
                    return true;
                }
                if (buffer[0] != -91 || buffer[1] != -91) {
                    return true;
                }
                result = Arrays.copyOfRange(buffer, 4, buffer.length);
                if (result == null || result.length < 0) {
                    statusMessage = "获取命令结果 2没有返回值或返回值错误";
                    return true;
                }
                // result keeps these two status bytes; ScanSuccessState skips them when parsing
                // ids.
                int val = (result[0] << 8 | result[1]);
                Log.v("AiScanMgr", "访问前结果 " + String.format("%x", val) + " " + HexDump.toHexString(result));
                if (val == 0x7000) {
                    state = new ScanningState();
                } else if (val == 0x7001) {
                    state = new ScanFailState();
                } else if (val == 0x7002) {
                    state = new ScanSuccessState();
                }
                return false;
            } catch (Throwable e) {
                statusMessage = Log.getStackTraceString(e);
            }
            return true;
        }

        @Override
        public void processResult() {
            // Reached whenever the loop ends in this state, including after a stop, and reports
            // failure directly on the loop's thread.
            Log.v("AiScanMgr", "处理访问前结果 " + statusMessage);
            if (getResultCallBack() != null) {
                getResultCallBack().onFail("获取不到车型系统");
            }
        }
    }

    class ScanningState implements State {
        @Override
        public boolean handleProcess() {
            if (stopFlag) {
                return false;
            }
            Log.v("AiScanMgr", "识别中 ");
            try {
                while (true) {
                    if (stopFlag) {
                        return true;
                    }
                    byte[] buffer = readFrame(3000);
                    if (buffer == null || buffer.length <= 4) {
                        Log.v("AiScanMgr", "识别前 ");
                        break;
                    }
                }
                state = new PreScanState();
                return false;
            } catch (Throwable e) {
                // a failed read ends this state
            }
            return true;
        }

        @Override
        public void processResult() {

        }
    }


    class ScanSuccessState implements State {
        @Override
        public boolean handleProcess() {
            if (stopFlag) {
                return false;
            }
            if (result == null) {
                return true;
            }
            // Three bytes or fewer is reported through onFail directly on the loop's thread, not
            // posted.
            if (result.length <= 3) {
                if (getResultCallBack() != null) {
                    getResultCallBack().onFail("获取不到车型id");
                }
                return true;
            }
            // Skips the two status bytes. The rest is groups of a type byte, a count, then count
            // 4-byte big-endian ids. Parsing continues while at least four bytes remain from i; a
            // group cut short keeps only the ids that arrived whole.
            int parseIndex = 2;
            final List<Item> list = new ArrayList<>();
            // Example: payload 70 02 01 02 00 00 00 05 00 00 01 00 gives one group of type 1 with
            // ids 5 and 256; i then becomes 4 + 2*4 = 12 and the loop ends.
            for (int i = parseIndex; i < result.length - 3; ) {
                byte type = result[i];
                byte times = result[i + 1];
                parseIndex = i + 2;
                for (int j = 0; j < times && parseIndex + j * 4 + 3 < result.length; j++) {
                    Log.v("AiScanMgr", "parseIndex=  " + parseIndex + " i=" + j + " times=" + times + " " + SerialInputOutputManager.byteArrayToHexStr(result));
                    carType carType = getByteInt(type);
                    // Each byte is masked to 0..255 before shifting so a negative byte does not
                    // sign-extend into the id.
                    int carTypeInt =
                            ((((result[parseIndex + j * 4 + 0] << 24) >>> 24) << 8 |
                                    ((result[parseIndex + j * 4 + 1] << 24) >>> 24)) << 8 |
                                    ((result[parseIndex + j * 4 + 2] << 24) >>> 24)) << 8 |
                                    ((result[parseIndex + j * 4 + 3] << 24) >>> 24);
                    Item item = getPathById(carTypeInt);
                    item.id = carTypeInt;
                    item.typeName = carType == null ? "" : carType.name;
                    list.add(item);
                    Log.v("AiScanMgr", "add " + item.name + " " + item.taskId + " " + carTypeInt + " " + type);
                }
                // Advances by the declared count even if fewer ids were read, so a cut-short group
                // ends the parse.
                i = parseIndex + times * 4;
            }
            // Success is reported even when the list is empty.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getResultCallBack() != null) {
                        getResultCallBack().onSuccess(list);
                    }
                }
            });

            return true;
        }

        @Override
        public void processResult() {
            Log.v("AiScanMgr", "识别成功 处理结果 ");
        }
    }

    /**
     * Posts onFail to the main thread and ends the loop; processResult only logs.
     */
    class ScanFailState implements State {
        @Override
        public boolean handleProcess() {
            if (stopFlag) {
                return false;
            }
            Log.v("AiScanMgr", "识别失败 ");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getResultCallBack() != null) {
                        getResultCallBack().onFail("识别失败");
                    }
                }
            });
            return true;
        }

        @Override
        public void processResult() {
            Log.v("AiScanMgr", "识别失败 处理结果");
        }
    }

    /**
     * Maps the one-byte type codes 0x01 to 0x12 to display names read from string resources when
     * the enum is first used, so the application context must be available by then.
     */
    enum carType {
        发动机(LinyingApplication.getContext().getString(R.string.fadongji), 0x01),
        后处理(LinyingApplication.getContext().getString(R.string.houchuli), 0x02),
        车身(LinyingApplication.getContext().getString(R.string.cheshen), 0x03),
        ABS(LinyingApplication.getContext().getString(R.string.ABS), 0x04),
        缓速器(LinyingApplication.getContext().getString(R.string.huansuqi), 0x05),
        整车(LinyingApplication.getContext().getString(R.string.zhengche), 0x06),
        仪表(LinyingApplication.getContext().getString(R.string.yibiao), 0x07),
        胎压(LinyingApplication.getContext().getString(R.string.taiya), 0x08),
        变速器(LinyingApplication.getContext().getString(R.string.biansuqi), 0x09),
        网关(LinyingApplication.getContext().getString(R.string.wangguan), 0x0A),
        自适应巡航(LinyingApplication.getContext().getString(R.string.zishiyingxunhang), 0x0B),
        多功能方向盘(LinyingApplication.getContext().getString(R.string.duogongnengfangxiangpan), 0x0C),
        驾驶辅助(LinyingApplication.getContext().getString(R.string.jiashifuzhu), 0x0D),
        车门(LinyingApplication.getContext().getString(R.string.chemen), 0x0E),
        车队管理(LinyingApplication.getContext().getString(R.string.cheduiguanli), 0x0F),
        电子制动(LinyingApplication.getContext().getString(R.string.dianzizhidong), 0x10),
        电子驻车(LinyingApplication.getContext().getString(R.string.dianzizhuche), 0x11),
        防盗(LinyingApplication.getContext().getString(R.string.fangdao), 0x12);
        private int value;

        private String name;

        carType(String text, int val) {
            value = val;
            name = text;
        }
    }

}

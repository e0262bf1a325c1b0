/*
 * Drives a serial query protocol that asks a device for its scan status and turns the identifiers
 * it reports into Items named from the TaskID.ini asset. Every frame starts with A5 A5, then a
 * two-byte big-endian length, then length+1 further bytes; readTimeOut, readHeadA5A5 and readFrame
 * collect these bytes one at a time through the DataTransfer. start and reScan run a loop on one
 * worker thread: it calls handleProcess on the current State until that returns true, then calls
 * processResult. States move on by assigning the shared state field and returning false, and
 * results reach the ScanResultCallBack on the main thread through handler.
 */
package com.obvefen.app.activity.mainActivity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hoho.android.usbserial.util.HexDump;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AiScanMgr2 {
    static AiScanMgr2 instance;

    /**
     * Maps the type byte of each result group to a label through value; getByteInt does the lookup
     * and yields null for codes outside 1 to 18.
     */
    enum carType{
        发动机("发动机", 1),
        后处理("后处理", 2),
        车身("车身", 3),
        ABS("ABS", 4),
        缓速器("缓速器", 5),
        整车("整车", 6),
        仪表("仪表", 7),
        胎压("胎压", 8),
        变速器("变速器", 9),
        网关("网关", 10),
        自适应巡航("自适应巡航", 11),
        多功能方向盘("多功能方向盘", 12),
        驾驶辅助("驾驶辅助", 13),
        车门("车门", 14),
        车队管理("车队管理",15),
        电子制动("电子制动",16),
        电子驻车("电子驻车",17),
        防盗("防盗", 18);

        private String name ;
        private int value ;
        carType(String name , int value){
            this.name = name ;
            this.value = value ;
        }
    }

    /**
     * Filled by getPathById from the matching TaskID.ini line and by ScanSuccessState with id and
     * typeName; the fields taken from the line stay null when no line matches.
     */
    public static class Item{
        public long id;
        public String path;
        public String name;
        public String taskId;
        public String typeName;
    }

    /**
     * Opened on the TaskID.ini asset and marked at its start, so getPathById can reset it and
     * search from the top on every lookup; stays null if the asset cannot be opened.
     */
    BufferedReader taskReader;
    DataTransfer dataTransfer;
    ScanResultCallBack callBack;
    /**
     * Callbacks are posted here so they run on the main thread rather than the worker thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so start and reScan tasks run one after another, and the shared
     * state, buffer and result fields are only touched from that thread.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * The state the next start resumes from; it begins as PreScanState and is not reset after a
     * run.
     */
    State state;
    private AiScanMgr2(Context context) {
        state = new PreScanState();
        try {
            InputStream is = context.getResources().getAssets().open("TaskID.ini");
            taskReader = new BufferedReader(new InputStreamReader(is));
            // The read-ahead limit covers the whole asset as far as available reports it, so reset
            // still works after reading to the end.
            taskReader.mark(is.available() + 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily on the first call; the context passed on later calls is ignored.
     */
    public static AiScanMgr2 getInstance(Context context) {
        if (instance == null) {
            instance = new AiScanMgr2(context);
        }

        return instance;
    }

    public interface ScanResultCallBack{
        void onProgress(String message);
        void onSuccess(List<Item> list);
        void onFail(String message);
    }

    public ScanResultCallBack getResultCallBack() {
        return callBack;
    }

    public void setResultCallBack(ScanResultCallBack callBack) {
        this.callBack = callBack;
    }

    public void setDataTransfer(DataTransfer transfer) {
        this.dataTransfer = transfer;
    }

    /**
     * handleProcess returns false after switching state (or to repeat itself) and true to stop the
     * loop; processResult is then called once on whichever state is current.
     */
    interface State{
        boolean handleProcess();
        void processResult();
    }

    /**
     * read is only called with 1; readTimeOut treats anything but a one-byte array, including
     * null, as no data yet.
     */
    public interface DataTransfer{
        void write(byte[] data);
        byte[] read(int maxCount) ;
    }

    /**
     * Sends the 0x72 command and, if the reply body starts with 72 01, runs the PreScanState loop
     * inline on the worker thread. Every other outcome (short or missing header, wrong sync bytes,
     * short or different body) ends in ScanFailState, which reports onFail.
     */
    public void reScan() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                write(new byte[]{(byte) 0xA5,(byte) 0xA5,0x00,0x02,(byte) 0x72,0x00,(byte) 0x55});
                byte[] head = readHeadA5A5(4);
                if(head==null|| head.length < 4){
                    state = new ScanFailState();
                    while (!state.handleProcess());
                    state.processResult();
                    return;
                }
                if(head[0]!=(byte) 0xA5 ||  head[1]!=(byte) 0xA5){
                    state = new ScanFailState();
                    while (!state.handleProcess());
                    state.processResult();
                    return;
                }
                Byte lb = head[2];
                Byte hb = head[3];
                // The length is big-endian plus one trailing byte: the command written above
                // carries 00 02 and then three bytes, 72 00 55, and likewise a reply header ending
                // 00 02 gives readLen 2+1 = 3.
                int readLen = ((0x0000|((lb & 0xFF)<<8))|(hb & 0xFF))+1;
                byte[] readDatas = readTimeOut(readLen);
                if(readDatas==null||readDatas.length<2){
                    state = new ScanFailState();
                    while (!state.handleProcess());
                    state.processResult();
                    return;
                }
                if(readDatas[0]==0x72 && readDatas[1]==0x01){
                    state = new PreScanState();
                    while (!state.handleProcess());
                    state.processResult();
                }else{
                    state = new ScanFailState();
                    while (!state.handleProcess());
                    state.processResult();
                }
            }
        });

    }

    /**
     * Runs the loop from whatever state is current, so a second call after a finished run repeats
     * that final state; after ScanSuccessState, for example, it parses the stored result again and
     * posts onSuccess again.
     */
    public void start() {
        Log.v("AiScanMgr", "start " + "");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!state.handleProcess());
                state.processResult();
                Log.v("AiScanMgr", "end " + "");
            }
        });
    }

    void write(byte[] data){
        if(dataTransfer!=null){
            dataTransfer.write(data);
        }
    }

    /**
     * Without a DataTransfer, write does nothing and read returns null, so each readTimeOut then
     * waits its full 3000 ms and returns an empty array.
     */
    byte[] read(int maxCount) throws RemoteException {
        if(dataTransfer!=null){
            return dataTransfer.read(maxCount);
        }
        return null;
    }

    /**
     * Used only by readTimeOut and reset before each return, so the next call starts empty.
     */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Collects up to allCount bytes one at a time, sleeping 10 ms after each empty read, until the
     * count is reached or 3000 ms pass, so the result can be shorter than allCount. Returns null
     * when read throws.
     */
    byte[] readTimeOut(int allCount){
        long starTime = System.currentTimeMillis();
        int count = 0;
        try {
            while (count < allCount && (System.currentTimeMillis() - starTime) < 3000) {
                byte[] data = read(1);
                if (data != null && data.length == 1) {
                    count++;
                    buffer.write(data, 0, data.length);
                    Log.v("AiScanMgr", "read data one byte:" + HexDump.dumpHexString(data));
                }else{
                    SystemClock.sleep(10);
                }
            }
            Log.v("AiScanMgr", "all data " + HexDump.dumpHexString(buffer.toByteArray()));
            byte[] result = buffer.toByteArray();
            buffer.reset();
            return result;
        }catch (Throwable e){
            buffer.reset();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * maxRead is a time budget in milliseconds, compared against elapsed time; each readTimeOut(1)
     * inside can itself wait up to 3000 ms, so the total can run past it.
     */
    byte[] readFrame(int maxRead){
        // Its own buffer: readTimeOut fills and empties the shared one on every call.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        long starTime = System.currentTimeMillis();
        int count = 0;
        try {
            while (count < 4 && (System.currentTimeMillis() - starTime) < maxRead) {
                byte[] data = readTimeOut(1);
                if (data != null && data.length == 1) {
                    // Only A5 is accepted for the first two bytes; any other byte there is dropped
                    // and the count stays put, so the bytes A5 17 A5 still yield A5 A5 as the sync
                    // pair.
                    if ((count == 0 || count == 1) && data[0]==(byte) 0xA5 ) {
                        count++;
                        buffer.write(data, 0, data.length);
                        Log.v("AiScanMgr", "one data " + HexDump.dumpHexString(data));
                    } else if (count == 2 || count == 3) {
                        count++;
                        buffer.write(data, 0, data.length);
                        Log.v("AiScanMgr", "one data " + HexDump.dumpHexString(data));
                    } else {
                        Log.v("AiScanMgr", "error one data " + HexDump.dumpHexString(data));
                    }
                }
            }
            Log.v("AiScanMgr", "heads data " + HexDump.dumpHexString(buffer.toByteArray()));

            byte[] heads = buffer.toByteArray();
            // A header that is not complete within the budget gives an empty array rather than a
            // partial frame.
            if(heads==null ||heads.length!=4){
                buffer.reset();
                return new byte[0];
            }
            Byte lb = heads[2];
            Byte hb = heads[3];
            int allCount = ((0x0000|((lb & 0xFF)<<8))|(hb & 0xFF)) + 1;
            int readCount = 0;

            // The result holds header and body together, e.g. 4 + 3 bytes for a length field of 2;
            // if time runs out, the body is left short.
            while (readCount < allCount && (System.currentTimeMillis() - starTime) < maxRead) {
                byte[] data = readTimeOut(allCount - readCount);
                if (data != null && data.length <= allCount - readCount) {
                    readCount += data.length;
                    buffer.write(data, 0, data.length);
                }
            }
            Log.v("AiScanMgr", "values data " + HexDump.dumpHexString(buffer.toByteArray()));
            return buffer.toByteArray();
        }catch (Throwable e){
            buffer.reset();
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * The result may be shorter than maxRead, or empty when nothing arrives within 3000 ms. A stray
     * first byte is dropped and one more byte read in its place; if none arrives, it is empty.
     */
    byte[] readHeadA5A5(int maxRead){
        byte[] cmdData = readTimeOut(maxRead);
        // Example: 00 A5 A5 00 becomes A5 A5 00 plus the newly read byte. Only one byte is
        // shifted, so a second stray byte stays at the front.
        if(cmdData.length>0 && cmdData[0] != (byte)0xA5){
            byte[] new_data=readTimeOut(1);
            if(new_data==null||new_data.length==0){
                return new byte[0];
            }
            for(int i=0;i<cmdData.length-1;i++){
                cmdData[i]=cmdData[i+1];
            }
            cmdData[cmdData.length-1]=new_data[0];
        }
        return cmdData;
    }

    /**
     * Sends the 0x70 status query and picks the next state from the first two reply bytes; a true
     * return means there was no usable reply, and processResult then reports onFail.
     */
    class PreScanState implements State{
        String statusMessage = "";
        @Override
        public boolean handleProcess() {
            return ProcessOrder();
        }

        public boolean ProcessOrder(){
            try {
                byte[] query={(byte)0xA5,(byte)0xA5,0x00,0x02,(byte)0x70,0x00,(byte)0x55};
                write(query);

                byte[] head = readHeadA5A5(4);
                // An empty header means nothing arrived within 3000 ms; the true return ends the
                // loop with this state current.
                if(head==null|| head.length <= 0){
                    statusMessage = "获取命令结果 1没有返回值或返回值错误 " + HexDump.dumpHexString(head);
                    return true;
                }
                if(head[0]!=(byte) 0xA5 ||  head[1]!=(byte) 0xA5){
                    return true;
                }
                Byte lb = head[2];
                Byte hb = head[3];
                int readLen = ((0x0000|((lb & 0xFF)<<8))|(hb & 0xFF))+1;
                // Stored in the shared result field because ScanSuccessState parses this same
                // body, which begins with the two status bytes.
                result = readTimeOut(readLen);
                if(result==null||result.length<0){
                    statusMessage = "获取命令结果 2没有返回值或返回值错误";
                }else{
                    // Example: a body starting 70 02 gives 0x7002 and leads to ScanSuccessState.
                    // For any other value, state stays this object and returning false makes the
                    // loop send the query again. A body shorter than two bytes throws here, and
                    // the catch returns true.
                    int value = 0x0000 | (result[0] << 8) | result[1];
                    Log.v("AiScanMgr", "访问前结果 " + String.format("%x", value) + " " + HexDump.toHexString(result));
                    if(value==0x7000){
                        state = new ScanningState();
                    }else if (value==0x7001) {
                        state = new ScanFailState();
                    }else if(value==0x7002){
                        state = new ScanSuccessState();
                    }
                    return false;
                }
            }catch (Throwable e){
                statusMessage = Log.getStackTraceString(e);
            }
            return true;
        }

        @Override
        public void processResult() {
            Log.v("AiScanMgr", "处理访问前结果 " + statusMessage);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(getResultCallBack()!=null){
                        getResultCallBack().onFail("获取不到车型系统");
                    }
                }
            });
        }
    }

    /**
     * Drains frames while the device keeps sending and discards their bodies; once a header read
     * yields fewer than four bytes (3000 ms of silence), it goes back to PreScanState to query
     * again. An exception returns true, and the empty processResult then reports nothing.
     */
    class ScanningState implements State{
        @Override
        public boolean handleProcess() {
            Log.v("AiScanMgr", "识别中 ");
            try {
                while(true) {
                    byte[] head = readHeadA5A5(4);
                    if (head == null || head.length < 4) {
                        break;
                    }
                    Byte lb = head[2];
                    Byte hb = head[3];
                    int readLen = ((0x0000 | ((lb & 0xFF) << 8)) | (hb & 0xFF)) + 1;
                    readTimeOut(readLen);
                }
            }catch (Throwable e){
                return  true;
            }
            Log.v("AiScanMgr", "识别前 ");
            state = new PreScanState();
            return false;
        }

        @Override
        public void processResult() {
        }
    }
    byte[] result;

    /**
     * Parses result as six-byte groups: byte 2 of a group is the type code and byte 3 the id
     * count, and each id is four big-endian bytes starting at group offset 4, plus 4 for each
     * further id.
     */
    class ScanSuccessState implements State{
        @Override
        public boolean handleProcess() {
            if(result==null){
                return true;
            }
            Log.v("AiScanMgr", "result " + " " + HexDump.dumpHexString(result));
            int count = result.length / 6;
            List<Item> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                byte idCount = result[i * 6 + 3];
                byte typeInt = result[i * 6 + 2];
                for (int j = 0; j < idCount; j++) {
                    carType carType = getByteInt(typeInt);
                    // Each (b<<24)>>>24 keeps one byte as 0 to 255. Example: result 70 02 01 01 00
                    // 00 12 34 gives one group with type 1 and one id, 0x00001234 = 4660.
                    int id = ((((result[i * 6 + j * 4 + 0 + 4] << 24)>>>24)<<8 | (result[i * 6 + j * 4 + 1 + 4]<<24)>>>24)<<8| (result[i * 6 + j * 4 + 2 + 4]<<24)>>>24)<<8| (result[i * 6 + j * 4 + 3 + 4]<<24)>>>24;
                    Item item = getPathById(id);
                    item.id = id;
                    // Type codes outside the enum give an empty typeName.
                    item.typeName = carType == null ? "" : carType.name;
                    list.add(item);
                    Log.v("AiScanMgr", "add " + item.name + " " + item.taskId + " " + id + " " + typeInt);
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(getResultCallBack()!=null){
                        getResultCallBack().onSuccess(list);
                    }
                }
            });
            // Always stops after one pass; a null result stops without any callback.
            return true;
        }

        @Override
        public void processResult() {
            Log.v("AiScanMgr", "识别成功 处理结果 " + "");
        }
    }
    /**
     * Reports the failure from handleProcess itself, so processResult only logs.
     */
    class ScanFailState implements State{
        @Override
        public boolean handleProcess() {
            Log.v("AiScanMgr", "识别失败 "  + "");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(getResultCallBack()!=null){
                        getResultCallBack().onFail("识别失败");
                    }
                }
            });
            return true;
        }

        @Override
        public void processResult() {
            Log.v("AiScanMgr", "识别失败 处理结果" + "");
        }
    }

    /**
     * Looks for a line containing the id as 0x plus eight hex digits, in lower or upper case, and
     * reads it as taskId=path, where the last backslash splits the folder from the name. Example:
     * the line T1=A\B\C gives taskId T1, path A\B and name C. The search stops at the first empty
     * line or at end of file.
     */
    Item getPathById(long id){
        String hexS = String.format("0x%08x", id);
        String hexS2 = String.format("0x%08X", id);
        Item item = new Item();
        item.id = id;
       try {
           String line = taskReader.readLine();
           while(!TextUtils.isEmpty(line)){
               if(line.indexOf(hexS)>=0|| line.indexOf(hexS2)>=0){
                   int lastIndex = line.lastIndexOf("\\");
                   String[] parts = line.split("=");
                   String path = parts[1];
                   lastIndex = path.lastIndexOf("\\");
                   item.taskId = parts[0];
                   item.path = path.substring(0,lastIndex);
                   item.name = path.substring(lastIndex+1);
                   Log.v("AiScanMgr", "匹配上  " + id + " " + path.substring(0,lastIndex) + " " + path.substring(lastIndex+1));
                   break;
               }else{
                   line = taskReader.readLine();
               }
           }
           // Rewinds to the mark so the next lookup searches the whole file again; without it, a
           // later id could only match lines after the previous match.
           taskReader.reset();
       } catch (IOException e) {
           e.printStackTrace();
           Log.v("AiScanMgr", "getPathById  " + id + " " , e);
       }
        return item;
    }

    /**
     * Linear search over all constants; returns null when no value matches.
     */
    carType getByteInt(int value){
        carType[] values = carType.values();
        for(carType type :values){
            if(type.value==value){
                return  type;
            }
        }
        return null;
    }
}

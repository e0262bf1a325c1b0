/*
 * Detects the connected vehicle interface's device family and hardware generation, then flashes it
 * with firmware from bundled assets or from files downloaded into the app cache. Version checks
 * read the hardware version and serial, fill the shared static fields VCISYSTYPE, VCIHARDTYPE and
 * needRepluginVci, and pick a native update routine from commom-lib. Progress and all link traffic
 * for those checks go through the single registered CallBack. A separate pure-Java path flashes a
 * Bluetooth module over ConnDevices with SLIP-style framed commands: sync, write three images,
 * checksum-check, then start. Server helpers fetch version info synchronously with Retrofit,
 * download archives over HttpURLConnection and unpack them into the cache with ZipUtils.
 */
package com.obvefen.comm;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.app.entity.VciBlueInfo;
import com.obvefen.app.entity.VciTaskIniFile;
import com.obvefen.app.entity.VciUpdateInfo;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.CharUitls;
import com.obvefen.app.utils.ZipUtils;
import com.obvefen.gui.ConnDevices;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;

import retrofit2.Call;
import retrofit2.Response;

import rx.functions.Action1;

public class CommomNative {
    /**
     * Device family taken from serial digits 6 and 7. Joined with VCIHARDTYPE it forms the asset
     * name "<family>_<generation>.bin". Both version checks reset it to UNKNOW before they start.
     */
    static String VCISYSTYPE="UNKNOW";     /*设备类型,决定使用哪个升级包:diesel natural spirit_tech obvefen1018*/
    /**
     * Hardware generation ("one", "two", "three" or UNKNOW). For version 106 and below it comes
     * from the serial; above 106 it comes from byte 13 of the device's 16-byte reply.
     */
    static String VCIHARDTYPE="UNKNOW";    /*下位机硬件代数:one two three*/
    public static String vciAutoScanFilename="identify_cfg";

    /**
     * Set by the version checks (true for version 106 and below). The Java updateVci reads it
     * after a successful flash to decide between a "re-plug the device" message and a plain
     * success callback.
     */
    static boolean needRepluginVci=false;
    static {
        // Runs once when the class initializes. It binds every native method declared at the
        // bottom; if the library is missing, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("commom-lib");
    }
    /**
     * There is one static slot, so a later registration replaces the earlier one. The version
     * checks return at once when no callback is set, and the wrapper methods below skip
     * notification.
     */
    public static void registCallBack(CallBack callBack){
        CommomNative.callBack=callBack;
    }
    static CallBack callBack;
    /**
     * Combines link I/O (send, length-bounded read with timeout, single-frame read, reconnect)
     * with update progress reporting. The version checks use onSendData and onGetData for their
     * handshake and the update methods for every outcome.
     */
    public interface CallBack{
        boolean onSendData(byte[] data);

        byte[] onGetData(int len,int timeout);
        byte[] onReadOneFrame(int timeout);
        void reConnected();
        void onUpdateProgressing(String msg);
        void onUpdateFaild(String msg);
        void onUpdateFaild(String dialogTitle,String msg);
        void onUpdateSuccess();
        void onUpdateStop(String msg);
    }

    /**
     * Writes the bundled Bluetooth firmware asset to cache/bluetooth.bin and passes that path to
     * the native updateBluetooth with the size argument 0x1400. Only on success does it record
     * "vciUpdateSuccess" in preferences and report success through the registered callback.
     * Failure gives no callback here.
     */
    public static void updateBlueTooth(Context context) throws IOException {
        InputStream stream=context.getAssets().open("bluetooth_1018_v1.07.bin");
        Log.v("COMMOMTEST",""+VCISYSTYPE+"_"+VCIHARDTYPE+".bin");
        File bin=new File(context.getCacheDir().getAbsoluteFile()+File.separator+"bluetooth.bin");
        org.apache.commons.io.FileUtils.copyInputStreamToFile(stream,bin);
        if(updateBluetooth(bin.getAbsolutePath(),0x1400)){
            SharedPreferencesHelper.getSpp().putValue("vciUpdateSuccess",true);
            callBack.onUpdateSuccess();
        }
    }

    /**
     * Expects the hardware version at hardwareinfo[0] and the serial at hardwareinfo[1]. Worked
     * case: version "107", serial digits 6-7 "78", reply byte 13 0x04 gives spirit_tech/two. The
     * asset spirit_tech_two.bin is copied to cache/tmp.bin and flashed with model 'x' and wait
     * 0x200. Each failure is reported through callBack.onUpdateFaild and ends the method.
     */
    public static void updateVciFromLocalFileIfneed(String[] hardwareinfo,boolean closedialog,Context context) throws IOException {
        Log.v("COMMOMTEST","updateVciFromLocalFileIfneed");
        VCISYSTYPE="UNKNOW";
        VCIHARDTYPE="UNKNOW";
        if(callBack==null){
            return;
        }
        callBack.onUpdateProgressing("正在检测下位机版本..");
        // Only an empty array is rejected here. Both index 0 and index 1 are read below.
        if(hardwareinfo.length<=0){
            callBack.onUpdateFaild("获取不到下位机信息");
            return;
        }

        String version=hardwareinfo[0];
        String sn=hardwareinfo[1];
        if(TextUtils.isEmpty(version)) {
            callBack.onUpdateFaild("获取不到下位机版本");
            return;
        }
        if(TextUtils.isEmpty(sn)) {
            callBack.onUpdateFaild("获取不到下位机序列号");
            return;
        }
        version=version.replaceAll("","");
        // A version string that is not a plain decimal integer throws NumberFormatException out of
        // this method.
        int vciversion=Integer.parseInt(version);
        // For version 106 and below the generation comes from the serial alone: diesel stays
        // "one", natural and spirit_tech become "two", obvefen1018 becomes "three". No handshake
        // takes place. An unmatched serial leaves the family UNKNOW, which fails at the check
        // below.
        if (vciversion <= 106) {
            needRepluginVci=true;
            VCIHARDTYPE=GENERATIONONE;
            // Compares the two characters at positions 6 and 7 of the serial against the code
            // constants. The serial must be at least 8 characters long, or substring throws
            // StringIndexOutOfBoundsException.
            if(KXJL.equals(sn.substring(6,8))){
                VCISYSTYPE=DIESEL;
            }else if(RQJL.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=NATURAL;
                VCIHARDTYPE=GENERATIONTWO;
            }else if(EPS001CL.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=SPIRIT_TECH;
                VCIHARDTYPE=GENERATIONTWO;
            }else if(OBVEFEN1018.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=OBVEFEN;
                VCIHARDTYPE=GENERATIONTHREE;
            }
        } else {
            // For newer firmware the serial gives only the family, and the generation is asked
            // from the device in the two exchanges that follow.
            needRepluginVci=false;
            if(KXJL.equals(sn.substring(6,8))){
                VCISYSTYPE=DIESEL;
            }else if(RQJL.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=NATURAL;
            }else if(EPS001CL.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=SPIRIT_TECH;
            }else if(OBVEFEN1018.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=OBVEFEN;
            }
            // Two send/receive exchanges through the callback. The 6-byte reply to the first is
            // read and dropped. A failed send or a missing or bad second reply reports failure and
            // stops.
            if(!callBack.onSendData(new byte[0])){
                callBack.onUpdateFaild("");
                return;
            }
            callBack.onGetData(6,2000);
            if(!callBack.onSendData(new byte[0])){
                callBack.onUpdateFaild("");
                return;
            }
            byte[] datas =callBack.onGetData(16,2000);
            if(datas!=null&&datas.length>0){
                // The second reply counts as valid only if its first two bytes are both 0xA5.
                boolean sucess=((datas[0]==(byte)0xa5)&(datas[1]==(byte)0xa5));//成功包特征
                if(!sucess){
                    callBack.onUpdateFaild("");
                    return;
                }
                // Byte 13 of the reply sets the generation: 0x01 gives one, 0x04 gives two, 0x32
                // gives three. Any other value leaves UNKNOW and fails at the generation check
                // below.
                if(datas[13]==(byte)0x01){
                    VCIHARDTYPE = GENERATIONONE;
                }else if(datas[13]==(byte)0x04){
                    VCIHARDTYPE = GENERATIONTWO;
                }else if(datas[13]==(byte)0x32){
                    VCIHARDTYPE = GENERATIONTHREE;
                }
            }else{
                callBack.onUpdateFaild(version+""+sn+"");
                return;
            }
        }
        if (VCISYSTYPE.equals(UNKNOW)) {
            callBack.onUpdateFaild("不支持的序列号 " + sn);
            return;
        }
        if (VCIHARDTYPE.equals(UNKNOW)) {
            callBack.onUpdateFaild("不支持的下位机硬件 " + sn);
            return;
        }
        // The asset name is built from the two detected fields, for example
        // "obvefen1018_three.bin". A missing asset throws IOException from open.
        InputStream stream=context.getAssets().open(""+VCISYSTYPE+"_"+VCIHARDTYPE+".bin");
        Log.v("COMMOMTEST",""+VCISYSTYPE+"_"+VCIHARDTYPE+".bin");
        // The copy target is deleted and recreated on each run, so bytes from an earlier, longer
        // image never remain at its end.
        File file=new File(context.getCacheDir().getAbsoluteFile()+File.separator+"tmp.bin");
        if(!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }else{
            file.delete();
            file.createNewFile();
        }
        FileOutputStream out=new FileOutputStream(file);
        byte[] buf=new byte[1024];
        // Copies in 1 KB chunks until read returns 0 or -1, then closes both streams. The closes
        // are skipped if a write throws.
        int len=stream.read(buf);
        while (len>0){
            out.write(buf,0,len);
            len=stream.read(buf);
        }
        out.close();
        stream.close();
        // Version exactly 100 flashes every known family. Each family gets its own model byte;
        // obvefen1018 also gets the larger wait 0x2710 instead of 0x200.
        if (vciversion == 100) {
            if(VCISYSTYPE.equals(DIESEL)){
                updateVci(file,version, true, (byte)'g',0x200,closedialog);
            }else if(VCISYSTYPE.equals(NATURAL)){
                updateVci(file,version, true, (byte)'s',0x200,closedialog);
            }else if(VCISYSTYPE.equals(SPIRIT_TECH)){
                updateVci(file,version, true, (byte)'x',0x200,closedialog);
            }else if(VCISYSTYPE.equals(OBVEFEN)){
                updateVci(file,version, true, (byte)'i',0x2710,closedialog);
            }
        } else {
            // Any other version at or below 106 is rejected with the diesel message, whatever
            // family was detected.
            if(vciversion<=106){
                callBack.onUpdateFaild("不支持柴油版下位机硬件 "+sn);
                return;
            }
            // Above version 106, only spirit_tech on generation two and obvefen1018 on generation
            // three are flashed. Every other combination, including diesel on generation three,
            // reports "unsupported" and returns.
            if(VCISYSTYPE.equals(DIESEL)&&VCIHARDTYPE.equals(GENERATIONONE)){
                callBack.onUpdateFaild("不支持柴油版下位机硬件 "+sn);
                return;
            }else if(VCISYSTYPE.equals(DIESEL)&&VCIHARDTYPE.equals(GENERATIONTWO)){
                //柴油版二代
                callBack.onUpdateFaild("不支持柴油版下位机硬件 "+sn);
                return;
            }else if(VCISYSTYPE.equals(NATURAL)&&VCIHARDTYPE.equals(GENERATIONTWO)){
                //天然气二代
                callBack.onUpdateFaild("不支持天然气下位机硬件 "+sn);
                return;
            }else if(VCISYSTYPE.equals(SPIRIT_TECH)&&VCIHARDTYPE.equals(GENERATIONTWO)){
                //春雷二代
                updateVci(file,version, true, (byte)'x',0x200,closedialog);
            }else if(VCISYSTYPE.equals(OBVEFEN)&&VCIHARDTYPE.equals(GENERATIONTHREE)){
                updateVci(file,version, true, (byte)'i',0x2710,closedialog);
            }else {
                callBack.onUpdateFaild("不支持的下位机硬件 " + sn);
                return;
            }
        }
    }
    /**
     * Family names and generation names are used both as the values of the two detection fields
     * and as parts of asset file names, so renaming one means renaming the matching asset.
     */
    final static String DIESEL="diesel";
    final static String NATURAL="natural";
    final static String SPIRIT_TECH="spirit_tech";
    final static String OBVEFEN="obvefen1018";
    final static String UNKNOW="UNKNOW";
    final static String GENERATIONONE="one";
    final static String GENERATIONTWO="two";
    final static String GENERATIONTHREE="three";
    /**
     * Two-digit serial codes matched against serial positions 6-7: 67 diesel, 73 natural, 78
     * spirit_tech, 69 obvefen1018.
     */
    final static String KXJL="67";
    final static String RQJL="73";
    final static String EPS001CL="78";
    final static String OBVEFEN1018="69";

    /**
     * Java front for the two native flash routines. isduole true calls updateVciNew with the model
     * byte; false calls the older native updateVci, which takes no model. The native result is
     * returned, and success or failure is also turned into preference writes and callbacks.
     */
    static boolean updateVci(File bininFile, String verion, boolean isduole, byte model, int wait,boolean closedialog) {
        boolean success=false;
        if(bininFile.exists()){
            if(isduole){
                success= updateVciNew(bininFile.getAbsolutePath(),verion, model, wait,closedialog);
            }else
                success= updateVci(bininFile.getAbsolutePath(),verion, wait,closedialog);
            // When closedialog is false, whatever the native call returned is dropped. The method
            // returns false without writing preferences or calling any callback.
            if(!closedialog){
                return false;
            }
            Log.v("COMMOMTEST","updateVci path "+bininFile.getAbsolutePath()+" "+success);
            if(success){
                // On success the flashed version is stored under "hardWare" and "vciUpdateSuccess"
                // is set to true before the callback runs.
                SharedPreferencesHelper.getSpp().putValue("hardWare",verion);
                if(callBack!=null){
                    // After an old-firmware update the message asking the user to re-plug the
                    // device is delivered through onUpdateFaild, not onUpdateSuccess.
                    if(needRepluginVci){
                        SharedPreferencesHelper.getSpp().putValue("vciUpdateSuccess",true);
                        callBack.onUpdateFaild("下位机升级完成,需要重新拔插卡修精灵");
                    }else{
                        SharedPreferencesHelper.getSpp().putValue("vciUpdateSuccess",true);
                        callBack.onUpdateSuccess();
                    }
                }
            }else{
                // A failed flash ends with onUpdateStop. A missing image file ends with
                // onUpdateFaild instead.
                if(callBack!=null){
                    callBack.onUpdateStop("");
                }
            }
        }else{
            if(callBack!=null){
                callBack.onUpdateFaild("");
            }
        }
        return success;
    }

    /**
     * Same outcome handling as the Java updateVci above, for the 1018 native routine. It stores
     * "hardWare" on success but does not set "vciUpdateSuccess", and reports success through the
     * null-safe static onUpdateSuccess wrapper.
     */
    static boolean updateVci1018(File bininFile, String verion,byte model,int len,boolean closedialog) {
        boolean success;
        if(bininFile.exists()){
            success= updateVci1018(bininFile.getAbsolutePath(),verion, model,len,closedialog);
            if(!closedialog){
                return false;
            }
            Log.v("COMMOMTEST","updateVci path "+bininFile.getAbsolutePath()+" "+success);
            if(success){
                SharedPreferencesHelper.getSpp().putValue("hardWare",verion);
                if(callBack!=null){
                    onUpdateSuccess();
                }
            }else{
                if(callBack!=null){
                    callBack.onUpdateStop("");
                }
            }
        }else{
            if(callBack!=null)
                callBack.onUpdateFaild("");
            return false;
        }
        return success;
    }

    /**
     * Flashes <cache>/config/<name>.bin only when that file exists and needUpdate finds the
     * version in <cache>/config/<name>.txt higher than the given device version. It returns false
     * when nothing is flashed, and also whenever closedialog is false.
     */
    public static boolean check1018UpdateIfneed(byte model,int len, Context context,String version,String localVinFileName,boolean closedialog,boolean isduole) throws IOException {
        // The version read here is used only in log lines. The decision itself is made by
        // needUpdate, which reads the same txt file again.
        String configversion=readFileVersion(new File(context.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".txt"));
        final File bininFile=new File(context.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".bin");
        if(!bininFile.exists()){
            Log.v("COMMOMTEST","升级文件不存在 "+configversion+" "+version+" "+bininFile);
            return false;
        }
        if(needUpdate(context,version,localVinFileName)){
            boolean success;
            Log.v("COMMOMTEST",isduole+" 准备给下位机升级 "+configversion+" "+version+" "+bininFile);
            // Both values of isduole lead to the same updateVci1018 call.
            if(isduole){
                success=updateVci1018(bininFile, version, model,len,closedialog);
            }else{
                success=updateVci1018(bininFile, version, model,len,closedialog);
            }
            // Waits one second after any flash attempt, successful or not, before the result is
            // returned.
            SystemClock.sleep(1000);
            return success;
        }else{
            Log.v("COMMOMTEST","下位机不需要升级 "+version+" "+getFileVersion(context,localVinFileName));
            return false;
        }
    }

    /**
     * Variant of updateVciFromLocalFileIfneed that uses the given bin and model instead of a
     * bundled asset. It reports success without flashing when bin is missing or when no update is
     * needed. The same serial and handshake detection runs only after those early exits.
     */
    public static void checkCLUpdateIfneed(Context context,byte model,String[] hardwareinfo, File bin,File txt) throws IOException {
        VCISYSTYPE="UNKNOW";
        VCIHARDTYPE="UNKNOW";
        if(callBack==null){
            return;
        }

        callBack.onUpdateProgressing("正在检测下位机版本..");
        if(hardwareinfo.length<=0){
            callBack.onUpdateFaild("获取不到下位机信息");
            return;
        }

        String version=hardwareinfo[0];
        String sn=hardwareinfo[1];
        if(TextUtils.isEmpty(version)) {
            callBack.onUpdateFaild("获取不到下位机版本");
            return;
        }
        if(TextUtils.isEmpty(sn)) {
            callBack.onUpdateFaild("获取不到下位机序列号");
            return;
        }
        // No image file is treated as nothing to do, so the caller gets onUpdateSuccess and not a
        // failure.
        if(!bin.exists()){
            callBack.onUpdateSuccess();
            return;
        }
        String configversion=readFileVersion(txt);
        configversion=configversion.replaceAll("","");
        version=version.replaceAll("","");
        // needUpdate gets only the base name of txt and looks it up under <cache>/config. Worked
        // case: txt "/x/y/vci_a.txt" is checked as <cache>/config/vci_a.txt. The configversion
        // read from txt itself appears only in the log.
        if(!needUpdate(context,version, FilenameUtils.getBaseName(txt.getName()))){
            Log.v("COMMOMTEST","下位机不需要升级 当前版本号 "+version+" 待升级版本号:"+configversion+" "+txt.getName());
            callBack.onUpdateSuccess();
            return;
        }

        int vciversion=Integer.parseInt(version);
        if (vciversion <= 106) {
            needRepluginVci=true;
            VCIHARDTYPE=GENERATIONONE;
            if(KXJL.equals(sn.substring(6,8))){
                VCISYSTYPE=DIESEL;
            }else if(RQJL.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=NATURAL;
                VCIHARDTYPE=GENERATIONTWO;
            }else if(EPS001CL.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=SPIRIT_TECH;
                VCIHARDTYPE=GENERATIONTWO;
            }else if(OBVEFEN1018.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=OBVEFEN;
                VCIHARDTYPE=GENERATIONTHREE;
            }
        } else {
            needRepluginVci=false;
            if(KXJL.equals(sn.substring(6,8))){
                VCISYSTYPE=DIESEL;
            }else if(RQJL.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=NATURAL;
            }else if(EPS001CL.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=SPIRIT_TECH;
            }else if(OBVEFEN1018.equals(hardwareinfo[1].substring(6,8))){
                VCISYSTYPE=OBVEFEN;
            }
            if(!callBack.onSendData(new byte[0])){
                callBack.onUpdateFaild("");
                return;
            }
            callBack.onGetData(6,2000);
            if(!callBack.onSendData(new byte[0])){
                callBack.onUpdateFaild("");
                return;
            }
            byte[] datas =callBack.onGetData(16,2000);
            if(datas!=null&&datas.length>0){
                boolean sucess=((datas[0]==(byte)0xa5)&(datas[1]==(byte)0xa5));//成功包特征
                if(!sucess){
                    callBack.onUpdateFaild("");
                    return;
                }
                if(datas[13]==(byte)0x01){
                    VCIHARDTYPE = GENERATIONONE;
                }else if(datas[13]==(byte)0x04){
                    VCIHARDTYPE = GENERATIONTWO;
                }else if(datas[13]==(byte)0x32){
                    VCIHARDTYPE = GENERATIONTHREE;
                }
            }else{
                callBack.onUpdateFaild(version+""+sn+"");
                return;
            }
        }
        if (VCISYSTYPE.equals(UNKNOW)) {
            callBack.onUpdateFaild("不支持的序列号 " + sn);
            return;
        }
        if (VCIHARDTYPE.equals(UNKNOW)) {
            callBack.onUpdateFaild("不支持的下位机硬件 " + sn);
            return;
        }
        // At version 100 only spirit_tech is flashed. The other families return without any
        // callback.
        if (vciversion == 100) {
            if(VCISYSTYPE.equals(SPIRIT_TECH)){
                //尝试升级
                Log.v("COMMOMTEST","正在升级春雷下位机1");
                updateVci(bin,version, true, model,0x200,true);
            }
        } else {
            if(vciversion<=106){
                callBack.onUpdateFaild("不支持柴油版下位机硬件 "+sn);
                return;
            }
            if(VCISYSTYPE.equals(DIESEL)&&VCIHARDTYPE.equals(GENERATIONONE)){
                //柴油版一代
                callBack.onUpdateFaild("不支持柴油版下位机硬件 "+sn);
                return;
            }else if(VCISYSTYPE.equals(DIESEL)&&VCIHARDTYPE.equals(GENERATIONTWO)){
                //柴油版二代
                callBack.onUpdateFaild("不支持柴油版下位机硬件 "+sn);
                return;
            }else if(VCISYSTYPE.equals(NATURAL)&&VCIHARDTYPE.equals(GENERATIONTWO)){
                //天然气二代
                callBack.onUpdateFaild("不支持天然气下位机硬件 "+sn);
                return;
            }else if(VCISYSTYPE.equals(SPIRIT_TECH)&&VCIHARDTYPE.equals(GENERATIONTWO)){
                //春雷二代
                Log.v("COMMOMTEST","正在升级春雷下位机2");
                updateVci(bin,version, true, model,0x200,true);
            }else if(VCISYSTYPE.equals(OBVEFEN)&&VCIHARDTYPE.equals(GENERATIONTHREE)){
                //三代不在此处升级
            }else {
                callBack.onUpdateFaild("不支持的下位机硬件 " + sn);
                return;
            }
        }
    }

    /**
     * Returns true only when both versions are non-empty integers and the cached config version is
     * strictly greater. Worked cases: device "107", config "108" gives true; "108" and "108" gives
     * false; a missing txt file gives an empty version and false. Non-numeric text throws
     * NumberFormatException.
     */
    public static boolean needUpdate(Context context,String hardwareversion, String localVinFileName) throws IOException {
        String cconfigversion=getFileVersion(context,localVinFileName);
        if(TextUtils.isEmpty(hardwareversion))
            return false;
        if(TextUtils.isEmpty(cconfigversion))
            return false;
        int v1=Integer.parseInt(hardwareversion.replaceAll("",""));
        int v2=Integer.parseInt(cconfigversion.replaceAll("",""));
        return v2>v1;
    }

    /**
     * Reads the first line of <cache>/config/<name>.txt. A missing file gives "", and an empty
     * file gives null from readLine.
     */
    public static String getFileVersion(Context context, String localVinFileName) throws IOException {
        return readFileVersion(new File(context.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".txt"));
    }

    /**
     * Bluetooth counterpart of check1018UpdateIfneed. It flashes <cache>/config/<name>.bin with
     * the native updateBluetooth (size argument 0x1400) when needUpdate is true. On success it
     * waits one second and then calls onUpdateSuccess.
     */
    public static boolean check1018BlueUpdateIfneed(Context context,String version,String localVinFileName) throws IOException {
        String configversion=readFileVersion(new File(context.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".txt"));
        final File bininFile=new File(context.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".bin");
        if(!bininFile.exists()){
            Log.v("COMMOMTEST","升级文件不存在 "+configversion+" "+version+" "+bininFile);
            return false;
        }
        if(needUpdate(context,version,localVinFileName)){
            Log.v("COMMOMTEST","下位机蓝牙需要升级 "+configversion+" "+version+" "+bininFile);
            boolean success=updateBluetooth(bininFile.getAbsolutePath(),0x1400);
            if(success){
                SystemClock.sleep(1000);
                onUpdateSuccess();
            }
            return success;
        }else{
            Log.v("COMMOMTEST","下位机蓝牙不需要升级 本地文件版本:"+configversion+""+version);
            return false;
        }
    }
    /**
     * Delegates straight to the Java Bluetooth flasher newBtUpdate with the three image files.
     * context is not passed on.
     */
    public static boolean save1018BlueTooth(Context context,ConnDevices connDevices, File bl, File pt, File bt) throws IOException, InvocationTargetException, IllegalAccessException {
        return newBtUpdate(bl,pt,bt,connDevices);
    }

    /**
     * Complete sync frame, with the 0xC0 delimiters already included, sent unchanged by
     * WriteRAMData on each of up to five attempts.
     */
    static byte[] BtSyncSend={(byte)0xC0, 0x00,0x08,0x24, 0x00,0x00,0x00,0x00,0x00,0x07,0x07, 0x12,0x20,0x55,0x55,0x55, 0x55,0x55,0x55,0x55,0x55, 0x55,0x55,0x55,0x55,0x55, 0x55,0x55,0x55,0x55,0x55, 0x55,0x55,0x55,0x55,0x55, 0x55,0x55,0x55,0x55,0x55, 0x55,0x55,0x55,0x55,(byte) 0xC0,};
    /**
     * Command templates shared by the flasher methods. ReadFileToWrite and WriteMD5Check write
     * length, address, checksum and index fields into some of them in place, so values set by one
     * call stay in the static arrays until the next call overwrites them.
     */
    static byte[] BtContSend={};
    static byte[] BtBootCompressCmd={};
    static byte[] BtBooBinCmd={};
    static byte[] BtBootLoadEnd={};
    static byte[] BtBootLoadEndCmd={};
    static byte[] CmdLen={};
    static byte[][] BtAllCmd2={};
    static byte[] BtRamDataLoad1Cmd={};
    byte[] BtESP32Endbuf1={};
    byte[] BtESP32Endbuf2={};

    /**
     * Runs the whole Bluetooth flash in a fixed order: sync, purge, write bl.bin at address
     * 0x1000, pt.bin at 0x8000 and bt.bin at 0x10000, then the end and start commands. The first
     * step that fails ends the sequence and returns false. Later steps only run on a link already
     * in sync.
     */
    static boolean newBtUpdate(File bl, File pt, File bt,ConnDevices mBT) throws InvocationTargetException, IllegalAccessException, IOException {
        boolean bRet = false;
        // 发送启动命令同步数据
        bRet = WriteRAMData(mBT);
        if (!bRet)
            return bRet;// 同步数据失败

        // Drops whatever the sync exchange left in the input, so the first write command's reply
        // is not read against stale bytes.
        mBT.purge();

        // 2.写入数据 bl.bin
        Log.v("","" + bRet);
        if (bRet) {
            // Each image is opened through AutoFillRandomFile, so its last 16 KB packet is padded
            // with zero bytes past the end of the file.
            AutoFillRandomFile file=new AutoFillRandomFile(bl,"");
            Log.v("","sendFile bl.bin ");
            bRet= ReadFileToWrite(mBT,(int)file.length(), file, 0x1000);
            if (!bRet) {
                //写入数据失败

                return bRet;
            }
        }
        // 3.写入数据pt.bin
        if (bRet) {
            AutoFillRandomFile file=new AutoFillRandomFile(pt,"");
            Log.v("","sendFile pt.bin ");
            bRet= ReadFileToWrite(mBT,(int)file.length(), file, 0x8000);
            if (!bRet) {
                //写入数据失败

                return bRet;
            }
        }
        // 3.写入数据bt.bin
        if (bRet) {
            AutoFillRandomFile file=new AutoFillRandomFile(bt,"");
            Log.v("","sendFile bt.bin ");
            bRet= ReadFileToWrite(mBT,(int)file.length(), file, 0x10000);
            if (!bRet) {
                //写入数据失败

                return bRet;
            }
        }
        // 4.启动BT程序
        if (bRet) {
            bRet = WriteDataToESP32End(mBT);
        }
        return bRet;
    }

    /**
     * RandomAccessFile whose reads past the end give zero bytes instead of -1. This lets
     * ReadFileToWrite always send full 16384-byte packets.
     */
    static class AutoFillRandomFile extends RandomAccessFile {
        public AutoFillRandomFile(String name, String mode) throws FileNotFoundException {
            super(name, mode);
        }

        public AutoFillRandomFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }
        @Override
        public void seek(long offset) throws IOException {
            // A seek beyond the file length is ignored and the pointer stays where it was. Seeking
            // to exactly length() is still allowed.
            if (offset > length()) {
                return;
            }
            super.seek(offset);
        }

        @Override
        public int read(byte[] b) throws IOException {
            int l = super.read(b);
            // At end of file the whole buffer is zero-filled and its full length reported, so
            // callers never see -1.
            if (l <= 0) {
                Arrays.fill(b,(byte)0);
                return b.length;
            } else {
                return l;
            }
        }
    };
    // 写入BT数据区
    static boolean ReadFileToWrite(ConnDevices mBT,
                                   int data_len, RandomAccessFile file, int nAddr) throws IOException, InvocationTargetException, IllegalAccessException {
        // Sends one image as a begin frame, then nPacket data frames of 16384 bytes each, then the
        // end and checksum commands. Every frame must get a reply that RecvPack accepts. Any send
        // or receive failure returns false at once, and the packets already sent are not retried.
        byte[] tempbuf;
        int inx = 0;
        int temp = 0;
        int checkValue =0;
        byte[] ndata = new byte[8*4*1024];
        byte[] retCmd = new byte[1024];
        boolean bRet = false;
        //计算出有多少个包
        int nPacket = data_len / (16*1024);
        if ((data_len % (16*1024)) > 0)
            nPacket++;
        // 1. 发送开始写数据帧压缩方式
        BtBootCompressCmd[9] = (byte) data_len;
        // The begin frame carries the image length little-endian in bytes 9-12, the packet count
        // in byte 13 (truncated to 8 bits) and the target address little-endian in bytes 21-24.
        BtBootCompressCmd[10] = (byte) (data_len >> 8);
        BtBootCompressCmd[11] = (byte) (data_len >> 16);
        BtBootCompressCmd[12] = (byte) (data_len >> 24);
        BtBootCompressCmd[13] = (byte) nPacket;
        BtBootCompressCmd[21] = (byte) nAddr;
        BtBootCompressCmd[22] = (byte) (nAddr >> 8);
        BtBootCompressCmd[23] = (byte) (nAddr >> 16);
        BtBootCompressCmd[24] = (byte) (nAddr >> 24);

        // Template bytes 1-24 are copied between two 0xC0 delimiters. Any 0xC0 inside becomes DB
        // DC and any 0xDB becomes DB DD, so the frame grows by one byte for each escaped byte.
        ndata[0] = (byte)0xc0;
        int i = 1;
        for (int j = 1; j < 25; j++) {
            ndata[i] = BtBootCompressCmd[j];
            if (ndata[i] == (byte) 0xC0) {
                ndata[i] = (byte) 0xDB;
                i++;
                ndata[i] = (byte) 0xDC;
            } else if (ndata[i] == (byte) 0xDB) {
                ndata[i] = (byte) 0xDB;
                i++;
                ndata[i] = (byte) 0xDD;
            }
            i++;
        }
        ndata[i] = (byte)0xc0;
        i+=1;
        // sendData returns the number of bytes written; zero or less aborts.
        int nlen = mBT.sendData(ndata, i);
        if (nlen <= 0) {
            // 发送数据命令失败

            return bRet;
        }
        Log.v("","SendBuffer1="
                + SerialInputOutputManager.byteArrayToHexStr(ndata, 0, i));
        bRet = RecvPack(mBT,retCmd,3000);
        if (!bRet) {
            // 等待返回错误

            return bRet;
        }
        // Clears the reply buffer and the link input before the data packets, so each RecvPack
        // below starts looking for a fresh 0xC0.
        Arrays.fill(retCmd,(byte)0);
        mBT.purge();

        // 2.发送数据
        byte[] foreachcmd0 = new byte[100];
        for (int j = 0; j < nPacket; j++) {
            // The per-packet check value starts at 0xEF and XORs every raw, unescaped byte of the
            // packet, including the zero padding.
            checkValue =0xEF;//校验初值
            inx = 0;
            for (int k = 0; k < (16*1024); k++)// 一个包16384
            {
                tempbuf = new byte[1];
                // Reads one byte per seek, positioned at packet index times 16384 plus the offset.
                // Past the end of the file AutoFillRandomFile supplies a zero.
                file.seek(j * (16*1024) +k);
                file.read(tempbuf);
                checkValue ^= tempbuf[0];

                // Data bytes are escaped the same way as the header, and inx counts the escaped
                // length, not the raw one.
                ndata[inx]=tempbuf[0];
                // C0转义为DB DC, DB转义为DB DD
                if (ndata[inx] == (byte) 0xC0) {
                    ndata[inx]=(byte) 0xDB;
                    inx++;
                    ndata[inx]=(byte) 0xDC;
                } else if (ndata[inx] == (byte) 0xDB) {
                    ndata[inx]=(byte) 0xDB;
                    inx++;
                    ndata[inx]=(byte) 0xDD;
                }
                inx+=1;
            }
            // Per-packet header: the check value little-endian in bytes 5-8. Bytes 9 and 10 hold
            // 0x4000 little-endian, which equals the 16*1024 packet size.
            BtBooBinCmd[3] = 0x10;
            BtBooBinCmd[4] = 0x40;
            BtBooBinCmd[5] = (byte) checkValue;
            BtBooBinCmd[6] = (byte)(checkValue >> 8);
            BtBooBinCmd[7] = (byte)(checkValue >> 16);
            BtBooBinCmd[8] = (byte)(checkValue >> 24);
            BtBooBinCmd[9] = 0x00;
            BtBooBinCmd[10] = 0x40;

            // The packet index goes in byte 13 as a single byte, so it wraps after 255.
            BtBooBinCmd[13] = (byte)j;

            // 命令头不带结尾0xC0,与后面的数据组成一帧
            foreachcmd0[0] = (byte)0xC0;
            // The header frame gets an opening 0xC0 but no closing one. It runs straight on into
            // the escaped data that follows, and one 0xC0 after the data closes the combined
            // frame.
            int kn=1;
            for (int m = 1; m < 25; m++) {
                if(BtBooBinCmd[m] == (byte) 0xC0) {
                    foreachcmd0[kn] = (byte) 0xDB;
                    kn++;
                    foreachcmd0[kn] = (byte) 0xDC;
                } else if (BtBooBinCmd[m] == (byte) 0xDB) {
                    foreachcmd0[kn] = (byte) 0xDB;
                    kn++;
                    foreachcmd0[kn] = (byte) 0xDD;
                } else {
                    foreachcmd0[kn] = BtBooBinCmd[m];
                }
                kn++;
            }
            ndata[inx] = (byte)0xc0;
            int cout = inx + 1;

            // The escaped data and its closing delimiter are written in two calls, split at byte
            // 8000, after the header has been sent separately.
            byte[] sendcmd0xff1= Arrays.copyOfRange(ndata,0,8000);
            byte[] sendcmd0xff2= Arrays.copyOfRange(ndata,8000,cout);
            mBT.sendData(foreachcmd0,kn);
            mBT.sendData(sendcmd0xff1,sendcmd0xff1.length);
            mBT.sendData(sendcmd0xff2,sendcmd0xff2.length);

            Arrays.fill(retCmd,(byte)0);
            Log.v("","" +" sendFrame num="+kn+" cout="+cout);
            // Each packet must be answered within 4000 ms. On failure the method returns with the
            // remaining packets unsent.
            bRet = RecvPack(mBT,retCmd, 4000);
            if (!bRet)
            {
                // 等待返回错误
                Log.v("","recv "+nPacket+" "+j);
                return bRet;
            }

        }

        //3.发送完成，需要MD5校验
        temp = ((BtBootCompressCmd[9] & 0xFF) << 24 | (BtBootCompressCmd[10] & 0xFF) << 16| (BtBootCompressCmd[11] & 0xFF) << 8 | (BtBootCompressCmd[12] & 0xFF));
        // Rebuilds the length from bytes 9-12 with byte 9 on top. WriteMD5Check then writes it
        // back high byte first, which restores the original little-endian order. Worked case:
        // 0x00012345 is stored as 45 23 01 00, becomes temp 0x45230100, and ends up as 45 23 01 00
        // again in bytes 13-16.
        bRet = WriteMD5Check(mBT,temp);
        if (!bRet) {
            // 写入MD5校验失败

            return bRet;
        }

        return bRet;
    }

    /**
     * Two-step finish for one image: the 14-byte BtBootLoadEnd command, then BtBootLoadEndCmd
     * framed and escaped like the begin frame. Each step needs a reply accepted by RecvPack within
     * 6000 ms.
     */
    static boolean WriteMD5Check(ConnDevices mBT, int datalen) throws InvocationTargetException, IllegalAccessException, IOException {
        byte[] retCmd = new byte[1024];
        byte[] sendcmd0 = new byte[1024];
        boolean bRet = false;
        // 1.发送导包结束命令 RP
        int nSend = mBT.sendData(BtBootLoadEnd, 14);
        if (nSend <= 0) {
            // 发送数据命令失败

            return bRet;
        }
        Log.v("","WriteMD5Check " + SerialInputOutputManager.byteArrayToHexStr(BtBootLoadEnd, 0, 14));
        bRet = RecvPack(mBT,retCmd, 6000);
        if (!bRet) {
            // 等待返回错误

            return bRet;
        }
        // 2. 发送MD5校验命令 RP
        int i = 1;
        // Writes datalen into bytes 13-16 high byte first; see the byte-order note in
        // ReadFileToWrite.
        BtBootLoadEndCmd[13] = (byte) (datalen >> 24);
        BtBootLoadEndCmd[14] = (byte) (datalen >> 16);
        BtBootLoadEndCmd[15] = (byte) (datalen >> 8);
        BtBootLoadEndCmd[16] = (byte) (datalen);

        sendcmd0[0] = (byte)0xc0;
        for (int j = 1; j < 25; j++) {
            sendcmd0[i] = BtBootLoadEndCmd[j];
            if (sendcmd0[i] == (byte) 0xC0) {
                sendcmd0[i] = (byte) 0xDB;
                sendcmd0[++i] = (byte) 0xDC;
            } else if (sendcmd0[i] == (byte) 0xDB) {
                sendcmd0[i] = (byte) 0xDB;
                sendcmd0[++i] = (byte) 0xDD;
            }
            i++;
        }
        sendcmd0[i] = (byte)0xc0;
        i+=1;
        Log.v("","WriteMD5Check2 "
                + SerialInputOutputManager.byteArrayToHexStr(sendcmd0, 0, i) );
        nSend = mBT.sendData(sendcmd0, i);
        if (nSend <= 0) {
            // 发送数据命令失败

            return false;

        }
        bRet = RecvPack(mBT,retCmd, 6000);
        if (!bRet) {
            // 等待返回错误

            return bRet;
        }
        return true;
    }

    // 加载RAM中数据
    static boolean loadRamdata(ConnDevices mBT) throws InvocationTargetException, IllegalAccessException, IOException {
        // Sends 85 commands in order and waits for each reply. Index 1 uses the 3546-byte
        // BtRamDataLoad1Cmd; every other index uses BtAllCmd2[i] with length CmdLen[i]. The first
        // failed reply returns false. After the loop it waits 50 ms and purges.
        byte[] retCmd = new byte[1024];
        boolean bRet = false;
        int nlen = 0;
        final int ALL_BYTE_NUM = 85;
        for (int i = 0; i < ALL_BYTE_NUM; i++) {
            if (i == 1) {
                nlen = mBT.sendData(BtRamDataLoad1Cmd,3546);
                Log.v("","loadRamdata send1= " + SerialInputOutputManager.byteArrayToHexStr(BtRamDataLoad1Cmd));
                bRet = RecvPack(mBT,retCmd, 3000);
                if (!bRet) {
                    //  等待返回错误
                    return bRet;
                }
                Arrays.fill(retCmd,(byte)0);
                Log.v("","loadRamdata recv1 ok ");
            } else {
                Log.v("","loadRamdata send2= "+i + " " + SerialInputOutputManager.byteArrayToHexStr(BtAllCmd2[i]));
                nlen = mBT.sendData(BtAllCmd2[i],CmdLen[i]);
                bRet = RecvPack(mBT,retCmd, 5000);
                if (!bRet) {
                    Log.v("","loadRamdata recv2= false");
                    //  等待返回错误
                    return bRet;
                }
                Arrays.fill(retCmd,(byte)0);
                //  第五条的返回需要特殊处理
                if (i == 4) {
                    bRet = RecvCmd_Simple(mBT,retCmd, 0, 6, 50);
                    mBT.purge();
                }

            }

        }
        SystemClock.sleep(50);
        mBT.purge();
        return true;

    }

    // 写入同步数据
    static boolean WriteRAMData(ConnDevices mBT) throws InvocationTargetException, IllegalAccessException, IOException {
        // Opens the link to the module. It sends BtContSend and needs at least one byte back
        // within 3000 ms, then purges. It then sends BtSyncSend up to five times until RecvPack
        // accepts a reply. If all five attempts fail it returns false.
        boolean bRet = false;
        // 1.发送同步命令

        mBT.purge();
        int nlen = mBT.sendData(BtContSend, BtContSend.length);
        if (nlen <= 0) {
            // 发送数据命令失败

            return bRet;
        }
        // Waits up to 3000 ms for a reply and drops anything still pending. Only whether some data
        // arrived matters here.
        byte[] data0=mBT.recvDataTimeout(100,3000);
        String msg=mBT.purge();
        if(data0==null||data0.length<=0){
            return bRet;
        }
        Log.v("","WriteRAMData1 send="+SerialInputOutputManager.byteArrayToHexStr(BtContSend));
        Log.v("","WriteRAMData1 recv="+data0.length+" "+SerialInputOutputManager.byteArrayToHexStr(data0)+" "+msg);

        String s=new String(data0,"");

        byte[] recvdata=new byte[1024];
        // On attempts 0 to 3 a failure loops again; the fifth failure returns false. The first
        // accepted reply ends the loop.
        for(int i=0;i<5;i++) {
            nlen = mBT.sendData(BtSyncSend, BtSyncSend.length);
            Log.v("", "WriteRAMData2 send=" + SerialInputOutputManager.byteArrayToHexStr(BtSyncSend));
            Arrays.fill(recvdata,(byte)0);
            bRet = RecvPack(mBT,recvdata, 3000);
            if (bRet) {
                Log.v("","WriteRAMData2 recv="+"ok "+SerialInputOutputManager.byteArrayToHexStr(recvdata));
                break;
            }else {
                if(i<4){
                    continue;
                }else{

                    return false;
                }
            }
        }

        SystemClock.sleep(50);
        mBT.purge();
        return true;
    }

    static boolean RecvPack(ConnDevices mBT,byte[] nbuff, int dwTimeout) throws IOException, InvocationTargetException, IllegalAccessException {
        // Reads one framed reply into nbuff. It skips bytes until 0xC0, reads bytes 1-4, takes the
        // body length from byte 3 only, then reads body plus four check bytes plus the closing
        // delimiter. It reads one extra byte for each escape pair, then checks for the closing
        // 0xC0. Each piece gets the full timeout on its own.
        int dwGetLen = 0;
        boolean bResult = false;// 默认为错误返回
        // 第一个字节吃0xc0
        while (true) {
            // Bytes before the opening 0xC0 are read one at a time and discarded. The loop only
            // ends on a delimiter or a timeout.
            bResult = RecvCmd_Simple(mBT,nbuff, 0, 1, dwTimeout);// 获取第一个字节
            if (!bResult) {
                // 等待返回错误
                Log.v("",""+dwTimeout);
                return bResult;
            }
            if (nbuff[0] == (byte)0xC0) {
                break;
            }
        }
        // 第二个字节 cmd和len高字节
        bResult = RecvCmd_Simple(mBT,nbuff, 1, 2, dwTimeout);
        if (!bResult) {
            // 等待返回错误
            Log.v("","");
            return bResult;
        }

        // 第三个字节：长度和cmd低字节
        bResult = RecvCmd_Simple(mBT,nbuff, 3, 2, dwTimeout);
        if (!bResult) {
            // 等待返回错误
            Log.v("","");
            return bResult;
        }

        // 长度只取第4个字节
        int iLen = (nbuff[3]<<24)>>>24;

        // The length byte is read as unsigned (0-255) and byte 4 is ignored. Worked case: byte 3 =
        // 0x02 gives dwGetLen 7, so bytes 5 to 11 are read and the closing delimiter is expected
        // at 7+4 = 11.
        dwGetLen = iLen + 4 + 1; // 长度+校验+0xC0
        int dwTemp = dwGetLen - 1;

        // 获取其余数据
        bResult = RecvCmd_Simple(mBT,nbuff, 5, dwGetLen, dwTimeout);
        if (!bResult) {
            // 等待返回错误
            Log.v("",dwGetLen+" "+SerialInputOutputManager.byteArrayToHexStr(nbuff));
            return bResult;
        }
        // Counts DB DC and DB DD pairs in the bytes just read. Each pair was one raw byte, so the
        // frame is that many bytes longer than its length field says.
        int  index=0;
        for(int i=0;i<dwTemp;i++){
            if((nbuff[i+5] == (byte)0xDB)&&((nbuff[i+5+1] == (byte)0xDC)|(nbuff[i+5+1] == (byte)0xDD))){
                index++;
            }
        }
        if(index>0){
            // 每个转义序列需要多收一个字节
            bResult = RecvCmd_Simple(mBT,nbuff, dwGetLen+5, index, dwTimeout);
            if (!bResult) {
                // 等待返回错误
                Log.v("","");
                return bResult;
            }
        }
        // A frame that does not end in 0xC0 at the computed position is rejected, even though
        // every read succeeded.
        if((nbuff[index+dwGetLen+4] != (byte)0xc0)){
            Log.v("","");
            return false;
        }
        return bResult;
    }

    /** 接收指定长度的数据,超时返回false */
    static boolean RecvCmd_Simple(ConnDevices mBT,byte[] data, int offset, int len, int timeout) throws IOException, InvocationTargetException, IllegalAccessException {
        // Collects bytes into a local stream, asking ConnDevices only for the count still missing
        // and sleeping 1 ms between polls. Once len bytes are held, exactly len bytes are copied
        // to data at offset and true is returned.
        byte[] chunk;

        long startTime = System.currentTimeMillis();
        ByteArrayOutputStream buffer=new ByteArrayOutputStream();

        while (true)// 如果接受的数据小于需要获取的数据长度
        {
            if (buffer.size()>=len){
                break;
            }
            chunk= mBT.recvData(len-buffer.size());
            if(chunk!=null&&chunk.length>0){
                buffer.write(chunk,0,chunk.length);
            }

            // On timeout any partial data is still copied to data at offset, but false is
            // returned. Callers treat that as a failed receive.
            if (System.currentTimeMillis() - startTime > timeout) {//超时
                if (buffer.size()>0){
                    byte[] received=buffer.toByteArray();
                    buffer.reset();
                    System.arraycopy(received,0,data,offset,received.length);
                }
                Log.v("", "RecvCmd_Simple  timeout nodata " + (System.currentTimeMillis() - startTime));
                return false;
            }

            SystemClock.sleep(1);
        }
        if (buffer.size()>0)
        {
            byte[] received=buffer.toByteArray();
            buffer.reset();
            System.arraycopy(received,0,data,offset,len);
            if(received.length-len>0){
                Log.v("", "RecvCmd_Simple  append3 len=" + len +" bytes1.length="+(received.length-len));
                buffer.write(received,len,received.length-len);//剩下的装到buffer里
            }
            Log.v("", "RecvCmd_Simple  append2 len=" + len +" "+SerialInputOutputManager.byteArrayToHexStr(received));
        }
        return true;
    }

    static boolean WriteDataToESP32End(ConnDevices mBT) throws IOException, InvocationTargetException, IllegalAccessException {
        // Finishes the Bluetooth flash. It sends a 26-byte and a 14-byte command, each requiring
        // an accepted reply. It then sends two 7-byte writes with a frame read in between. Success
        // means some data arrived within 3000 ms after the last write.
        byte[] retCmd = new byte[1024];
        byte[] sendcmd = {};
        byte[] sendcmd1 = {};
        boolean bRet = false;
        //1.发送启动BT数据完成命令

        int nlen1=mBT.sendData(sendcmd,26);
        // Each send must report exactly the requested byte count; a short write returns false
        // without a receive.
        if(26!=nlen1){
            return false;
        }

        //接收返回
        bRet = RecvPack(mBT,retCmd, 3000);
        if (!bRet) {
            // 等待返回错误

            return bRet;
        }

        //2. 启动程序命令
        nlen1=mBT.sendData(sendcmd1,14);
        if(14!=nlen1){
            return false;
        }
        bRet = RecvPack(mBT,retCmd, 2000);
        if (!bRet) {
            // 等待返回错误

            return bRet;
        }
        // The frame read between the two 7-byte writes is not checked. Only the reply to the
        // second write decides the result.
        nlen1=mBT.sendData(new byte[0],7);
        if(7!=nlen1){
            return false;
        }
        mBT.readFrame(1000);
        nlen1=mBT.sendData(new byte[0],7);
        if(7!=nlen1){
            return false;
        }
        byte[] reply=mBT.recvDataTimeout(100,3000);
        String msg=mBT.purge();

        Log.v("","WriteDataToESP32End recv="+(reply!=null?reply.length+" "+SerialInputOutputManager.byteArrayToHexStr(reply):"null")+" "+msg);
        return reply!=null&&reply.length>0;
    }

    /**
     * Asks the server for the interface firmware matching the serial. When the server version
     * differs from <cache>/config/<name>.txt, or the bin file is missing, it downloads the archive
     * and unpacks it into the cache directory. Network and unpack errors are logged and swallowed,
     * apart from an unpack failure, which is reported through the callback.
     */
    public static void checkVciFileVersionFromServer(String localVinFileName, final Context appContext, final ConnDevices mBT, String sn) throws IOException {
        Log.v("COMMOMTEST","checkVciFileVersionFromServer "+sn);
        if(TextUtils.isEmpty(sn)){
            return;
        }
        Call<VciUpdateInfo> call = HttpMethods.getServerApi().reqVciBin(sn);
        // Retrofit execute is synchronous, so this method blocks the calling thread until the
        // server answers.
        Response<VciUpdateInfo> response = call.execute();
        Log.v("COMMOMTEST","onResponse "+response.body());
        // A non-2xx status, or code 0 in the body, ends the check silently.
        if(!response.isSuccessful()||response.body().getCode()==0){//返回失败
            return;
        }
        String newversion=response.body().getVersion();

        newversion=newversion.replaceAll("","");
        try{
            File bininFile=new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".bin");
            String configversion=readFileVersion(new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".txt"));
            Log.v("COMMOMTEST","onResponse vci版本="+configversion+" 服务器文件版本="+newversion+" "+response.body());
            // Equal versions with the bin already present mean nothing is downloaded. The branch
            // only logs whether the interface is connected.
            if(newversion.replaceAll("","").equals(configversion.replaceAll("",""))&&bininFile.exists()){
                Log.v("COMMOMTEST","当前服务器下位机升级文件与本地下位机升级文件版本一致 local="+configversion+" server="+newversion);
                if(mBT.isConnected()){
                    Log.v("COMMOMTEST","下位机已连接2");
                }else{
                    Log.v("COMMOMTEST","下位机未连接2");
                }
            }else{
                Log.v("COMMOMTEST","需要下载文件 file="+response.body().getLower_machine_url()+" local:"+configversion+" server:"+newversion+" "+appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".txt");
                try{
                    URL url=new URL(response.body().getLower_machine_url());

                    HttpURLConnection connection=(HttpURLConnection) url.openConnection();

                    connection.connect();
                    if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
                        InputStream stream=connection.getInputStream();
                        // The archive is saved as <cache>/<name> with no extension and unpacked
                        // into <cache>. That file is deleted and recreated first, so an older
                        // download never leaves trailing bytes.
                        File file=new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+localVinFileName+"");
                        if(!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }else{
                            file.delete();
                            file.createNewFile();
                        }
                        FileOutputStream out=new FileOutputStream(file);
                        byte[] buf=new byte[1024];
                        int len=stream.read(buf);
                        while (len>0){
                            out.write(buf,0,len);
                            len=stream.read(buf);
                        }
                        out.close();
                        connection.disconnect();
                        Log.v("COMMOMTEST",""+file.getAbsolutePath()+" "+file.getParentFile().getAbsolutePath());
                        // A false result from the unpacker is reported as a failure through the
                        // callback; a true result is only logged.
                        ZipUtils.exactFiles(file.getAbsolutePath(), file.getParentFile().getAbsolutePath(), new Action1<Boolean>() {
                            @Override
                            public void call(Boolean o) {
                                Log.v("COMMOMTEST",""+o+" "+CommomNative.callBack);
                                if(o){
                                    if(mBT.isConnected()){
                                        Log.v("COMMOMTEST","下位机已连接1");
                                    }else{
                                        Log.v("COMMOMTEST","下位机未连接1");
                                    }
                                }else{
                                    if(callBack!=null){
                                        callBack.onUpdateFaild("解压失败,请检查服务器升级文件的压缩报格式是否正确");
                                    }
                                }
                            }
                        });

                    }
                    Log.v("COMMOMTEST","code="+connection.getResponseCode()+" onResponse "+ response.body().getMessage()+" "+ response.body().getLower_machine_url());
                }catch (Throwable a){
                    Log.v("COMMOMTEST","onResponse",a);
                }}
        }catch (Throwable th){
            Log.v("COMMOMTEST","onResponse",th);
        }
    }

    /**
     * Same download-and-unpack flow as above, for the auto-scan configuration. The request carries
     * a timestamp and a signature made from it, the platform type and the serial. Only a response
     * with code 1 goes on, and a download happens when the version differs from the local txt or
     * the bin is missing.
     */
    public static void checkVciAutoScanFileFromServer(final Context appContext, String platformType, String sn,final String localVinFileName) throws IOException {
        Log.v("COMMOMTEST","onResponse "+platformType+" "+sn);
        // The cast keeps only the low 32 bits of the millisecond clock. The same truncated value
        // is both sent and hashed into the signature, so the two stay consistent.
        int ts= (int) System.currentTimeMillis();
        String tmp=ts+platformType+sn;
        // The signature is CharUitls.toMD5 of the decimal timestamp, platform type and serial
        // joined with no separators.
        String sign = CharUitls.toMD5(tmp);
        Call<VciTaskIniFile> call = HttpMethods.getServerApi().reqVdiAutoScanDownload(platformType,ts,sign,"");
        Response<VciTaskIniFile> response = call.execute();
        if(!response.isSuccessful()){
            return;
        }
        Log.v("COMMOMTEST","onResponse智能诊断配置 "+response.body().getMessage()+" "+response.body().getCode()+" "+response.body().getPatch_url());
        if(response.body().getCode()==1){//返回成功
            String newversion=response.body().getVersions()+"";

            try{
                File bininFile=new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".bin");
                File txtFile=new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+localVinFileName+".txt");
                String configversion=readFileVersion(txtFile);
                Log.v("APPTEST","本地智能包版本="+configversion+" 服务器智能包版本="+newversion);
                if(!newversion.replaceAll("","").equals(configversion.replaceAll("",""))||!bininFile.exists()){
                    Log.v("APPTEST","需要下载文件autoscan= "+configversion+" "+newversion);
                    try{
                        URL url=new URL(response.body().getPatch_url());

                        HttpURLConnection connection=(HttpURLConnection) url.openConnection();

                        connection.connect();
                        if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
                            InputStream stream=connection.getInputStream();
                            File file=new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+localVinFileName+"");
                            if(!file.exists()) {
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }else{
                                file.delete();
                                file.createNewFile();
                            }

                            FileOutputStream out=new FileOutputStream(file);
                            byte[] buf=new byte[1024];
                            int len=stream.read(buf);
                            while (len>0){
                                out.write(buf,0,len);
                                len=stream.read(buf);
                            }
                            out.close();
                            connection.disconnect();
                            Log.v("APPTEST",""+file.getAbsolutePath()+" "+file.getParentFile().getAbsolutePath());

                            ZipUtils.exactFiles(file.getAbsolutePath(), file.getParentFile().getAbsolutePath(), new Action1<Boolean>() {
                                @Override
                                public void call(Boolean o) {
                                    Log.v("APPTEST",""+o+" "+CommomNative.callBack);
                                    if(!o&&callBack!=null){
                                        callBack.onUpdateFaild("autoscan解压失败,请检查服务器升级文件的压缩报格式是否正确");
                                    }
                                }
                            });

                        }
                    }catch (Throwable a){
                        Log.v("APPTEST","onResponse",a);
                    }
                }
            }catch (IOException th){
                Log.v("APPTEST",""+ Log.getStackTraceString(th));
                th.printStackTrace();
            }
        }
    }

    /**
     * Sends <cache>/config/<filename>.bin to the device's identify routine when both it and
     * <versionFilename>.txt exist and the txt version is higher than vciAutoScanVer. Worked case:
     * txt "5" against device 4 flashes; "4" against 4 does not. It returns true only after a
     * successful native update.
     */
    public static boolean updateVciAutoScan(Context appContext, String filename,String versionFilename,int vciAutoScanVer) throws IOException {
        File binfile=new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+filename+".bin");
        File txtfile=new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+versionFilename+".txt");
        if(binfile.exists()&&txtfile.exists()){
            String configversion=readFileVersion(txtfile);
            if(TextUtils.isEmpty(configversion)){
                return false;
            }
            // A non-numeric version line throws NumberFormatException; an empty one was already
            // turned into false just above.
            int fileVersion = Integer.parseInt(configversion);
            if(fileVersion>vciAutoScanVer){
                Log.v("APPTEST","准备给下位机升级智能诊断扫描配置 "+fileVersion+" "+vciAutoScanVer);
                if(updateVciIdentify(binfile.getAbsolutePath(),fileVersion)) {
                    onUpdateSuccess();
                    return true;
                }
            }else{
                Log.v("APPTEST","下位机智能诊断扫描版本不需要升级 ");
            }
        }else{
            Log.v("APPTEST","updateVciAutoScan文件不存在 binfile="+binfile.exists()+" txtfile="+txtfile.exists());
        }
        return false;
    }

    /**
     * Bluetooth version of the server check, using the fixed name bluetooth_1018. The download
     * goes to <cache>/bluetooth_1018.7z and is unpacked into <cache>. The bin and txt that are
     * compared live in <cache>/config.
     */
    public static void checkBlueToothFromServer(Context appContext, String sn, final ConnDevices mBT) throws IOException {
        Call<VciBlueInfo> call = HttpMethods.getServerApi().reqVciBlueBin(sn,1);
        Response<VciBlueInfo> response = call.execute();
        // A failed request or code 0 ends the check silently. A successful response with a null
        // body would throw here before code is read.
        if(!response.isSuccessful()||response.body().getCode()==0){//返回失败
            Log.v("COMMOMTEST","onResponse "+response.body());
            return;
        }
        String newversion=response.body().getVersion();

        newversion=newversion.replaceAll("","");
        try{
            File bininFile=new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+"bluetooth_1018.bin");
            String configversion=readFileVersion(new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+"bluetooth_1018.txt"));
            if(newversion.replaceAll("","").equals(configversion.replaceAll("",""))&&bininFile.exists()){
                Log.v("COMMOMTEST","当前服务器下位机升级文件与本地下位机升级文件版本一致 local="+configversion+" server="+newversion);
                if(mBT.isConnected()){
                    Log.v("COMMOMTEST","下位机已连接2");
                }else{
                    Log.v("COMMOMTEST","下位机未连接2");
                }
            }else{
                Log.v("COMMOMTEST","需要下载文件 file="+response.body().getLower_machine_url()+" local:"+configversion+" server:"+newversion+" "+appContext.getCacheDir().getAbsoluteFile()+File.separator+"config"+File.separator+"bluetooth_1018.txt");
                try{
                    URL url=new URL(response.body().getLower_machine_url());

                    HttpURLConnection connection=(HttpURLConnection) url.openConnection();

                    connection.connect();
                    if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
                        InputStream stream=connection.getInputStream();
                        File file=new File(appContext.getCacheDir().getAbsoluteFile()+File.separator+"bluetooth_1018.7z");
                        if(!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }else{
                            file.delete();
                            file.createNewFile();
                        }
                        FileOutputStream out=new FileOutputStream(file);
                        byte[] buf=new byte[1024];
                        int len=stream.read(buf);
                        while (len>0){
                            out.write(buf,0,len);
                            len=stream.read(buf);
                        }
                        out.close();
                        connection.disconnect();
                        Log.v("COMMOMTEST",""+file.getAbsolutePath()+" "+file.getParentFile().getAbsolutePath());
                        ZipUtils.exactFiles(file.getAbsolutePath(), file.getParentFile().getAbsolutePath(), new Action1<Boolean>() {
                            @Override
                            public void call(Boolean o) {
                                Log.v("COMMOMTEST",""+o+" "+CommomNative.callBack);
                                if(o){
                                    if(mBT.isConnected()){
                                        Log.v("COMMOMTEST","下位机已连接1");
                                    }else{
                                        Log.v("COMMOMTEST","下位机未连接1");
                                    }
                                }else{
                                    if(callBack!=null){
                                        callBack.onUpdateFaild("解压失败,请检查服务器升级文件的压缩报格式是否正确");
                                    }
                                }
                            }
                        });
                    }
                    Log.v("COMMOMTEST","code="+connection.getResponseCode()+" onResponse "+ response.body().getMessage()+" "+ response.body().getLower_machine_url());
                }catch (Throwable a){
                    Log.v("COMMOMTEST","onResponse",a);
                }}
        }catch (Throwable th){
            Log.v("COMMOMTEST","onResponse",th);
        }
    }

    /**
     * Returns the first line of the file as the version. A missing file gives "", an empty file
     * gives null, and callers treat both as no version through TextUtils.isEmpty.
     */
    private static String readFileVersion(File bininFile) throws IOException {
        String versionString="";
        if(bininFile.exists()) {
            FileInputStream is=new FileInputStream(bininFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            versionString= reader.readLine();
        }else{
            Log.v("COMMOMTEST","readFileVersion "+bininFile.exists());
        }
        return versionString;
    }

    /**
     * The transport wrappers below forward to the registered callback and fall back to false or an
     * empty array when none is registered.
     */
    protected static boolean onSendData(byte[] data) {
        if(callBack!=null) {
            return callBack.onSendData(data);
        }else {
            return false;
        }
    }

    protected static void reconnect() {
        if(callBack!=null) {
            callBack.reConnected();
        }
    }

    protected static byte[] onGetData(int len, int timeout){
        if(callBack!=null) {
            return callBack.onGetData(len,timeout);
        }else {
            return new byte[0];
        }
    }

    protected static byte[] onReadOneFrame(int timeout){
        if(callBack!=null) {
            return callBack.onReadOneFrame(timeout);
        }else {
            return new byte[0];
        }
    }

    /**
     * The status wrappers here and below forward only when a callback is registered; otherwise the
     * message is dropped.
     */
    public static void onUpdateProgressing(String s) {
        if(callBack!=null) {
            callBack.onUpdateProgressing(s);
        }
    }

    public static void onUpdateFaild(String s) {
        if(callBack!=null) {
            callBack.onUpdateFaild(s);
        }
    }

    public static void onUpdateFaild(String dialogTitle,String msg) {
        if(callBack!=null) {
            callBack.onUpdateFaild(dialogTitle,msg);
        }
    }

    public static void onUpdateSuccess(){
        if(callBack!=null) {
            callBack.onUpdateSuccess();
        }
    }

    /**
     * Native routines from commom-lib. Each takes an image or config path plus the size, wait or
     * model arguments chosen by the Java methods above, and returns whether the update succeeded.
     */
    static native boolean updateBluetooth(String file, int len);
    static native boolean updateVci(String file, String vci, int wait,boolean closedialog);
    static native boolean updateVciNew(String file, String vci, byte model, int len,boolean closedialog);
    static native boolean updateVci1018(String file, String vci, byte model, int len,boolean closedialog);
    public static native String saveBlueTooth(String bl_path, String pt_path, String bt_path);
    static native boolean updateVciIdentify(String iniPath, int version);
}

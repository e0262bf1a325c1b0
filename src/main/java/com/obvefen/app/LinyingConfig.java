/*
 * Holds app-wide constants resolved once at class load: server URLs built on
 * BuildConfig.HTTPREALSE, folder paths under BASE_PATH, USB ids, page sizes and request codes,
 * plus helpers that return the home tab names and check a serial number. Only pageSizeList and
 * ALLUSECOUNT are not final.
 */
package com.obvefen.app;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 首页菜单配置文件
 *
 */
public class LinyingConfig {
    /**
     * LOG_DEBUG is false, so Debug is false and the choices below take their release values: 60
     * for AUTHCODETIMESOUT and 50 for ALLUSECOUNT.
     */
    public static final boolean Debug = BuildConfig.LOG_DEBUG;//正式发布 改为false

    public final static int AUTHCODETIMESOUT = Debug ? 1 : 60;
    public final static int HTTPTIMEOUT = 15;//网络访问超时时间
    /**
     * Apart from HELPURL, the server URLs here are HTTPREALSE plus a fixed suffix, e.g. HTTPURL
     * adds "/index.php/".
     */
    public final static String HTTPURL = BuildConfig.HTTPREALSE + "/index.php/";
    public static final String HELPURL = "http://help.vendor.example/android.php?token=YOUR_TOKEN";
    public final static String BASEURL = BuildConfig.HTTPREALSE;
    public  final static String UpdateFileUrl= BuildConfig.HTTPREALSE + "/NewDiagnosis/" ;
    public static final String imgUrl = BuildConfig.HTTPREALSE + "/Diagnosis/";
    public static final String FILE_ECODING = "GBK";

    /**
     * Both branches give 1, so the value is always 1; initFetch uses it as the download
     * concurrency limit.
     */
    public static final Integer THREAD_COUNT = Debug ? 1 : 1;
    /**
     * Not final, so other code may change the list page size at runtime.
     */
    public static int pageSizeList = 8;
    public static final int pageSizeUpdate = 4;
    public static final int pageSizeGrid = 12;
    /**
     * Read once at class load. Every path below is built from it; for the obvefen flavor, BASE_PATH
     * is "<external storage>/obvefen/".
     */
    public static final String STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;


    //基础文件夹名称
    public static final String BASE_FOLDER = BuildConfig.FLAVOR;
    public final static String BASE_PATH = STORAGE + BASE_FOLDER + File.separator;

    public static final String PHOTOPATH = BASE_PATH + "Captures" + File.separator;

    //其他
    public static final String setupFilePath = BASE_PATH + "download" + File.separator;
    /**
     * "Download" differs from setupFilePath's "download" only in case, which is a separate folder
     * on a case-sensitive file system; this path also has no trailing separator.
     */
    public static final String DOWNLOADFOLDER = BASE_PATH + "Download/webViewDownload";

    public static final String diagnosisPath = BASE_PATH + "Diagnosis" + File.separator;

    /**
     * 诊断文件夹的路径, the same as the field diagnosisPath.
     */
    public static String diagnosisPath() {
        return diagnosisPath;
    }

    /**
     * 诊断文件夹的名称 under BASE_PATH.
     */
    public static String getDiagnosisFileName() {
        return "Diagnosis";
    }
    public static final String LOGFOLDER = BASE_PATH + "Record";
    /**
     * uploadLog2Server compresses LOGPATH and writes the archive into LOGFOLDER, one level up.
     */
    public static final String LOGPATH = LOGFOLDER + "/log";

    //链接地址
    public static final String XIU_CE_WU_YOU = BuildConfig.HTTPREALSE + "/index.php/Index/xcwyRedirection";//修车无忧

    //USB设备vid 和 pid
    public static final int pid = 24577;
    /**
     * Decimal ids; pid/vid, pid3/vid3 and pid4/vid4 form the three pairs.
     */
    public static final int vid = 1027;
    //USB设备vid 和 pid
    public static final int pid3 = 22288;
    public static final int vid3 = 1155;
    //USB设备vid 和 pid
    public static final int pid4 = 21976;
    public static final int vid4 = 6790;

    //支持文件
    public static final String circuitPath = BASE_PATH + "Support/CircuitDiagram";//电路图
    public static final String repairPath = BASE_PATH + "Support/RepairDocument";//维修资料
    public static final String testReportPath = BASE_PATH + "Support/TestReport";//测活报告
    public static final String ecuReportPath = BASE_PATH + "ECU";//ECU文件

    /**
     * 软件允许使用的次数
     */
    public static int ALLUSECOUNT = Debug ? 100000 : 50;


    //各个文件的版本配置文件的路径
    public final static String ECUVERSION = BASE_PATH + "ECU/ECU.txt";
    /**
     * Each version file sits inside the folder it describes, e.g. BASE_PATH + "Data/Data.txt".
     */
    public final static String DATAVERSION = BASE_PATH + "Data/Data.txt";
    public final static String SUPPORTVERSION = BASE_PATH + "Support/Support.txt";



    public static final String MENU_FILE_NAME = "menu.txt";
    public static final int REQUEST_CODE_SRC = 0;
    public static final int REQUEST_CODE_DST = 1;

    public static final String PLATFORM_OBVEFEN = "obvefen";
    public static final String PLATFORM_CHENGXJ = "chengxj";
    public static final String PLATFORM_DACHEN = "dacheng";
    public static final String QQ_FILE_PATH = "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/";


    /***
     * 首页标签名称
     */
    public static String[] getTabList(Context context) {
        // Builds a new array on each call with ten localized labels; getEngTabList returns ten
        // fixed English keys in the same positions.
        return new String[]{context.getString(R.string.comm_system_data),
                context.getString(R.string.comm_electronic),
                context.getString(R.string.comm_after_treatment),
                context.getString(R.string.comm_reflash),
                context.getString(R.string.comm_vehicle),
                context.getString(R.string.comm_natural),
                context.getString(R.string.comm_obd),
                context.getString(R.string.comm_engine),
                context.getString(R.string.comm_newenergy),
                context.getString(R.string.comm_mechanical)};
    }


    public static String[] getEngTabList(Context context){
        return new String[]{"Obvefen", "Electronic", "AfterTreatment", "Reflash", "Vehicle", "Natural", "Obd", "Engine", "NER", "Mechanical"};
    }
    /**
     * 判断当前序列号是否合理::
     * 1.序列号需要大于等于9位
     * 2.序列号中的6到8位必须是78,69,85
     */
    public static boolean acceptSerialNum(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        if (sn.length() >= 9) {
            // Checks the characters at indexes 6 and 7 of the trimmed serial: "ABCDEF78X" has
            // length 9 and substring(6, 8) "78", so it passes, while "ABCDEF12X" returns false.
            if ("78".equals(sn.trim().substring(6, 8)) || "69".equals(sn.trim().substring(6, 8)) || "85".equals(sn.trim().substring(6, 8))) {
                return true;
            }
        }
        return false;
    }
}

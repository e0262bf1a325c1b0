/*
 * Sets up the app process: onCreate starts crash reporting in every process, and only in the main
 * process runs initApp, which wires fonts, images, QR scanning, downloads, sounds and the
 * exception handler, then uploads logs. A static stack tracks activities that callers register
 * through addActivity; the finish methods walk it to close screens and the USB link. Log upload
 * compresses the log folder into a 7z archive on an IO thread, then posts it from the main thread
 * as a multipart request and deletes the archive when the server answers with code 1.
 */
package com.obvefen.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.briravo.LibApplication;
import com.briravo.entity.ReqResponse;
import com.briravo.utils.MGLog;
import com.briravo.utils.SharedPreferencesHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tonyodev.fetch.Fetch;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.obvefen.app.activity.DataesShowActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.CharUitls;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.ImageLoaderConfig;
import com.obvefen.app.utils.P7ZipApi;
import com.obvefen.app.utils.SoundTools;
import com.obvefen.app.utils.UnCeHandler;
import com.obvefen.app.utils.ZipCommand;
import com.obvefen.gui.ConnDevices;
import com.obvefen.gui.UsbCom;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LinyingApplication extends LibApplication {

    public static final String ACTION_USB_DEVICE_ATTACHED = "ACTION_USB_DEVICE_ATTACHED";
    public static final String REFLASH_CONNEC = "REFLASH_CONNEC";
    public static final String CAPTUREACTIVITY = "CAPTUREACTIVITY";

    /**
     * Set in initApp, not in the constructor, so instance() returns null until initApp has run,
     * and in non-main processes it stays null.
     */
    public static LinyingApplication instance;
    ActiveObject activeObject;
    /**
     * Static, so one stack serves the whole process; the top, returned by getCurrentActivity, is
     * the last element added.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    SoundTools soundTools;
    /**
     * Time in milliseconds of the last accepted button sound, used by playButtonVoice for its 500
     * ms gap.
     */
    public long playTimes = 0;
    /**
     * Only set through setActivity; finishActivity() and finishAllButMain pass it to
     * ConnDevices.instance before closing USB.
     */
    Activity activity;

    public LinyingApplication() {
        Log.v("BootTime", "LinyingApplication init");
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public static LinyingApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("BootTime", "LinyingApplication onCreate");
        // Runs before the process check, so every process gets crash reporting; initApp later
        // calls initCrashReport again with just the context.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Only the main process, whose name equals the package name, runs initApp and the log
        // upload; other processes of the app skip both. A name that cannot be read counts as the
        // main process, whose screens need initApp.
        String processName = getProcessName(this);
        if (processName == null || processName.equals(this.getPackageName())) {
            initApp();
            // Must come after initApp, because activeObject is only assigned there; the VCI serial
            // it returns names the log archive.
            uploadLog2Server(activeObject.getVci());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext loads the extra dex files before onCreate runs
        // any class kept in them.
        MultiDex.install(base);

    }


    /**
     * 全局使用内容初始化
     */
    public void initApp() {
        // Assigned first so code started by the later init steps can already reach the application
        // through instance().
        instance = this;

        //镜像包
        SharedPreferencesHelper.spMirrorBackupTogether(getApplicationContext(), LinyingConfig.BASE_PATH + "config" + File.separator + LinyingConfig.BASE_FOLDER + ".xml");
        //基础配置
        init(this);
        //启动字体库
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/xinsong.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        //图片加载类
        ImageLoaderConfig.configImageLoader(LinyingApplication.this);
        //设置扫描二维码的显示参数
        ZXingLibrary.initDisplayOpinion(this);
        //自定义全局使用数据
        activeObject = ActiveObject.getInstance();
        //下载配置
        initFetch();
        //添加声音
        soundTools = new SoundTools(this);


        //注册全局异常处理组件
        Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));
        //bugly 初始化
        CrashReport.initCrashReport(getApplicationContext());
        //把 pngex 文件改名成png文件
        File file = new File(LinyingConfig.PHOTOPATH);
        // listFiles returns null when the Captures folder is missing or not a directory, which the
        // null check skips.
        File[] files = file.listFiles();
        if (files != null) {
            for (File file1 : files) {
                if (file1.getName().toLowerCase().endsWith(".pngex")) {
                    // Strips the last extension and renames in the same folder, e.g. "shot.pngex"
                    // becomes "shot.png"; a failed renameTo leaves the file under its old name.
                    String name = file1.getName().substring(0, file1.getName().lastIndexOf("."));
                    file1.renameTo(new File(file.getAbsolutePath() + File.separator + name + ".png"));
                }
            }
        }
    }

    /**
     * 设置严格模式
     *
     * @param enable true 时开启严格模式
     */
    public void setStrictMode(boolean enable) {
        // With false nothing is done; policies set by an earlier call stay active.
        if (enable) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .build());
            // penaltyDeath ends the process after logging any leaked SQLite or closable object.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
    }




    private void initFetch() {
        //设置并发下载数
        try {
            // Allows any network and caps parallel downloads at THREAD_COUNT, which is 1; any
            // Throwable during setup is swallowed so startup carries on without these settings.
            Fetch.Settings fetchSettings = new Fetch.Settings(LinyingApplication.this)
                    .setAllowedNetwork(Fetch.NETWORK_ALL)
                    .enableLogging(false).setConcurrentDownloadsLimit(LinyingConfig.THREAD_COUNT);
            fetchSettings.apply();
        } catch (Throwable t) {

        }
    }

    /**
     * 当前栈顶的Activity
     */
    public Activity getCurrentActivity() {
        // Returns null on an empty stack rather than letting lastElement throw.
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * 从堆栈移除最后一个
     */
    public void finishLastActivity() {
        // Needs a non-empty stack, since lastElement throws NoSuchElementException when empty; the
        // activity is only dropped from tracking, not finished.
        Activity activity = activityStack.lastElement();
        if (activity != null) {
            // remove takes the first equal entry, which is the top one unless the same instance
            // was pushed twice.
            activityStack.remove(activity);
        }
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        // Null is ignored; the same activity may be added more than once.
        if (activity == null)
            return;
        activityStack.add(activity);
    }

    /**
     * 退出应用程序
     */
    public void finishActivity() {
        // USB is closed through the activity stored by setActivity before every tracked activity
        // is finished and the stack emptied.
        ConnDevices.instance(activity).closeUsb();
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出到当前系统主界面
     */
    public void finishAllButMain() {
        // Closes USB the same way as finishActivity() before the loop.
        ConnDevices.instance(activity).closeUsb();
        for (Activity activity : activityStack) {
            if (activity != null) {
                //不能关闭MainActivity
                if (!activity.getClass().getName().equals(MainActivity.class.getName())) {
                    activity.finish();
                }
            }
        }
        // Only the finished entries leave the stack; MainActivity stays tracked.
        activityStack.removeIf(a -> a == null || !a.getClass().getName().equals(MainActivity.class.getName()));
    }

    public void removeActivity(Activity activity) {
        // A null argument or a null entry throws inside the try and is only printed; entries
        // checked before that point have already been removed.
        try {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                // Matches by local class name, so every tracked instance of activity's class is
                // removed, not just activity.
                if (iterator.next().getLocalClassName().equals(activity.getLocalClassName())) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 断开连接并释放
     */
    public void killService() {
        try {
            ConnDevices connDevices = ConnDevices.instance(this);
            // unbindService(true) runs whether or not USB is connected.
            if (connDevices.isUsbConnected()) {
                UsbCom usbCom = UsbCom.instance();
                usbCom.getsPort();
            }
            connDevices.unbindService(true);
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchecked so it reaches the caller.
            throw new RuntimeException(t);
        }

    }

    /**
     * 释放Activity
     */
    public void finishActivity(Class<? extends Activity> cls) {
        // Stack iteration runs bottom to top, so only the oldest instance of cls is finished; the
        // stack itself is left unchanged.
        for (Activity activity : activityStack) {
            if (activity.getClass().getName().equals(cls.getName())) {
                activity.finish();
                break;
            }
        }
    }

    /**
     * 回到数据流
     */
    public void startDataesShowActivity(Intent intent) {
        finishActivity(DataesShowActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not from an activity.
        startActivity(intent.setClass(this, DataesShowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 释放并返回菜单
     */
    public void finishActivityOutOfMain(Context activity) {
        finishAllButMain();
        // finishAllButMain already closed USB through the stored activity; this closes it again
        // through the passed context before opening MainActivity.
        ConnDevices.instance(activity).closeUsb();
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * 当前语言, e.g. "zh" or "en", sent with the e-mail login requests.
     */
    public String getLocaleType() {
        return java.util.Locale.getDefault().getLanguage();
    }

    public void playButtonVoice(int type) {
        // Presses closer than 500 ms apart are ignored: with playTimes 10000, a press at 10300 is
        // skipped (gap 300) and one at 10600 plays and becomes the new playTimes.
        if (System.currentTimeMillis() - playTimes < 500) {
            return;
        }
        // The timestamp moves on even if soundTools is null, so the gap also applies to the logged
        // failures.
        playTimes = System.currentTimeMillis();
        if (soundTools != null) {
            soundTools.playButtonVoice(type);
        } else {
            MGLog.e("soundTools is null");
        }
    }


    private String getProcessName(Context cxt) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process by matching its pid; null is returned when the list is null or no
        // entry matches.
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                if (procInfo.processName != null) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * 上传日志
     */
    public void uploadLog2Server(String vciSerial) {
        // A null or empty serial stops here, so nothing is compressed or sent.
        if (TextUtils.isEmpty(vciSerial)) {
            Log.v("UPLOADFILE", "没有序列号 " + vciSerial);
            return;
        }
        File logFolder = new File(LinyingConfig.LOGPATH);
        // A missing log folder is created and the method returns, as there can be no logs yet.
        if (!logFolder.exists()) {
            MGLog.i("没有日志文件夹");
            Log.v("UPLOADFILE", "没有日志文件夹");
            logFolder.mkdirs();
            return;
        }
        // list() returns null when the path is not a readable directory; both that and an empty
        // folder end the upload.
        if (logFolder.list() == null || logFolder.list().length == 0) {
            MGLog.i("没有日志文件");
            Log.v("UPLOADFILE", "没有日志文件");
            return;
        }
        // The create block runs on an IO thread (subscribeOn) and the archive is handed to
        // uploadFile on the main thread (observeOn); on a non-zero result or an exception nothing
        // is emitted, so no upload starts.
        Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    // md5Name feeds only the log line below; the compression command receives
                    // vciSerial itself.
                    String md5Name = CharUitls.toMD5(vciSerial);
                    //先压缩文件
                    String tempTime = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_" + new Date().getTime();
                    // The archive is named <serial>_<yyyyMMdd>_<epoch millis>.7z and written to
                    // LOGFOLDER, the parent of LOGPATH, so it lies outside the folder being
                    // compressed.
                    String zipFileStr = LinyingConfig.LOGFOLDER + File.separator + vciSerial + "_" + tempTime + ".7z";
                    File zipFile = new File(zipFileStr);
                    Log.v("UPLOADFILE", "解压文件密码md5Name:" + md5Name);
                    MGLog.i("日志文件数量" + logFolder.list().length);
                    int result = P7ZipApi.executeCommand(ZipCommand.getCompressPwdCmd(logFolder.getPath(), zipFile.getPath(), "7z", vciSerial));
                    // A result of 0 is taken as success; any other value only logs.
                    if (result == 0) {
                        subscriber.onNext(zipFile);
                        subscriber.onCompleted();
                    } else {
                        MGLog.i("创建日志压缩文件失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        uploadFile(file);
                    }
                });
    }

    public void uploadFile(final File file) {
        Log.v("UPLOADFILE", "uploadFile");
        // The archive goes as a multipart part named "fileName", with the VCI serial from
        // ActiveObject as a separate text part.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("fileName", file.getName(), requestFile);
        String descriptionString = ActiveObject.getInstance().getVci();
        RequestBody description =
                RequestBody.create(
                        MediaType.parse("text/plain"), descriptionString);
        Call<ReqResponse<Object>> call = HttpMethods.getServerApi().reqUploadLogFile(description, body);
        call.enqueue(new Callback<ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                Log.v("UPLOADFILE", "onResponse");
                if (response.isSuccessful()) {
                    // Only server code 1 deletes the archive; on any other outcome it stays in
                    // LOGFOLDER. The log files themselves are not removed here, so later archives
                    // include them again.
                    if (response.body().getCode() == 1) {
                        FileUtils.deleteDir(file);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                // A failed request is only logged; the archive stays on disk.
                Log.v("UPLOADFILE", "onFailure");
                t.printStackTrace();
            }
        });

    }
}

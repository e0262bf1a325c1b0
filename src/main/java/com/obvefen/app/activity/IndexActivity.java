package com.obvefen.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.csdk.CSDKManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import butterknife.ButterKnife;

import com.briravo.entity.ReqResponse;
import com.briravo.utils.MGLog;
import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.CharUitls;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.P7ZipApi;
import com.obvefen.app.utils.ZipCommand;
import com.obvefen.app.weight.DialogCopyRight;
import com.obvefen.app.weight.DialogDelFile;
import com.obvefen.app.weight.DialogExit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class IndexActivity extends BaseActivity {
    /**
     * Log tag shared by the log-packing and upload steps so their output can be filtered together.
     */
    private static final String UPLOADFILE = "UPLOADFILE";

    /**
     * Request codes passed to requestPermissions and startActivityForResult so results can be
     * matched to their origin; only REQUEST_PERMISSION_STORAGE is checked in
     * onRequestPermissionsResult.
     */
    final int REQUEST_PERMISSION_STORAGE = 19980;
    final int REQUEST_APP_MANAGEFILE_PERMISSION = 9998;
    final int REQUEST_FOLDER_PERMISSION = 9999;
    final int SET_APP_DETAIL = 19990;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started by the system for a plugged-in VCI: hand the event on to UsbCom's receiver.
        if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(getIntent().getAction())) {
            sendBroadcast(new Intent(LinyingApplication.ACTION_USB_DEVICE_ATTACHED));
        }

        // Dynamic permission handling is switched on before any permission check, so the checks
        // below run with it already enabled.
        CSDKManager csdkManager = new CSDKManager(this);
        // 启用动态权限处理
        csdkManager.setRuntimePermissions(true);
        try {
            String[] permissions=getUnAllowPermision();
            // Permissions are only requested on M and above; on older versions init runs even if
            // the list is non-empty. When a request is made, init is deferred to
            // onRequestPermissionsResult.
            if (permissions.length>0&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                requestPermissions(permissions,REQUEST_PERMISSION_STORAGE);
            }else {
                init();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system folder picker asking for persistable read/write grants. On O and above the
     * picker starts at the tree URI that changeToUri builds from the given path.
     */
    public void startFor(String path, Activity activity,int REQUEST_CODE_FOR_DIR) {
        Uri uri = Uri.parse(changeToUri(path));
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION |  Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION  | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        activity.startActivityForResult(intent, REQUEST_CODE_FOR_DIR);
    }

    /**
     * Builds a document URI under the primary volume's Android/data tree. For example,
     * "/storage/emulated/0/Android/data/x.y/" loses its trailing slash, then the prefix, giving
     * "Android/data/x.y", then becomes "Android%2Fdata%2Fx.y" appended after the base. Paths
     * outside /storage/emulated/0/ keep their leading part, with slashes encoded.
     */
    public String changeToUri(String filePath) {
        String secondPart = filePath;
        if (secondPart.endsWith("/")) {
            secondPart = secondPart.substring(0, secondPart.length() - 1);
        }
        secondPart = secondPart.replace("/storage/emulated/0/", "");
        secondPart = secondPart.replace("/", "%2F");
        String base = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A";
        return base + secondPart;
    }
    private boolean isGrant(Context context) {
        List<UriPermission> uriPermissions = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission uriPermission : uriPermissions) {
            if (uriPermission.isReadPermission()) {
                break;
            }
        }
        return true;
    }

    /**
     * Kept as a field so the click callback can dismiss the same dialog it belongs to.
     */
    DialogCopyRight dialogCopyRight;

    void init(){
        File file = new File(LinyingConfig.BASE_PATH+"config"+File.separator+"obvefen.xml");

        File file2 = new File(this.getCacheDir()
                .getParentFile().getAbsolutePath()+ File.separator + "shared_prefs/obvefen.xml");

        // Prefers the app's own shared_prefs file when it exists and is non-empty. Otherwise, if
        // the backup obvefen.xml under BASE_PATH is readable, it is restored first and then opened
        // under the same "obvefen" name. If neither holds, setSpp is not called here.
        if (file2.exists()&&file2.length()>0){
            SharedPreferencesHelper.setSpp(new SharedPreferencesHelper(this.getApplicationContext(),"obvefen"));
        }else if (file.canRead()){
            SharedPreferencesHelper.spMirrorBackupTogether(this,file.getAbsolutePath());
            SharedPreferencesHelper.setSpp(new SharedPreferencesHelper(this.getApplicationContext(),"obvefen"));
        }

        // 版权声明对话框
        if(!SharedPreferencesHelper.getSpp().getBoolean("copyRight")) {
            this.setContentView(R.layout.activity_index);
            ButterKnife.bind(this);
            dialogCopyRight = new DialogCopyRight(IndexActivity.this, new DialogCopyRight.ClickCallback() {
                @Override
                public void viewClick(int id) {
                    if (id == R.id.prompt_ok) {
                        SharedPreferencesHelper.getSpp().putValue("copyRight", true);
                        dialogCopyRight.dismiss();
                        startActivity();
                    } else {
                        new DialogExit(IndexActivity.this, IndexActivity.this.getString(R.string.act_main_msg_exit)).show();
                    }
                }
            });
            dialogCopyRight.setContentView(R.layout.dialog_copyright);
            dialogCopyRight.show();
            this.initView();
        }else {
            startActivity();
            uploadLog2Server(ActiveObject.getInstance().getVci());
        }
    }

    /**
     * Quits early without a serial, and when the log folder is missing; in that case the folder is
     * created for later runs but nothing is uploaded now. An empty folder also ends the call.
     */
    public void uploadLog2Server(String vcierial){
        if (TextUtils.isEmpty(vcierial)){
            Log.v(UPLOADFILE,"没有序列号 "+vcierial);
            return;
        }
        File logFolder=new File(LinyingConfig.LOGPATH);

        if (!logFolder.exists()){
            MGLog.i("没有日志文件夹");
            Log.v(UPLOADFILE,"没有日志文件夹");
            logFolder.mkdirs();
            return;
        }
        if (logFolder.list()==null||logFolder.list().length==0){
            MGLog.i("没有日志文件");
            Log.v(UPLOADFILE,"没有日志文件");
            return;
        }
        // The compression runs on the IO scheduler and the result is delivered on the main thread.
        // When 7-Zip returns non-zero or throws, no item is emitted, so uploadFile is not called.
        Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    String VCIMd5Name=CharUitls.toMD5(vcierial);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    String ctime = formatter.format(new Date());
                    // The archive name is "<serial>_<yyyyMMdd>_<epoch millis>.7z" inside
                    // LOGFOLDER. The millisecond suffix keeps names distinct for several runs on
                    // the same day.
                    ctime+="_"+new Date().getTime();
                    String filePath = LinyingConfig.LOGFOLDER+File.separator+vcierial+"_"+ctime +".7z";
                    File zipSerialSouceFile = new File(filePath);
                    Log.v(UPLOADFILE,"解压文件密码md5Name:"+VCIMd5Name+" "+CharUitls.toMD5(""));
                    MGLog.i("日志文件数量"+logFolder.list().length);
                    // The whole log folder is compressed into one password-protected 7z, with the
                    // serial given as the last argument; an exit code of 0 counts as success.
                    if(P7ZipApi.executeCommand(ZipCommand.getCompressPwdCmd(logFolder.getPath(),
                            zipSerialSouceFile.getPath(),"7z",vcierial))==0){
                        subscriber.onNext(zipSerialSouceFile);
                        subscriber.onCompleted();
                    }else {
                        MGLog.i("创建日志压缩文件失败");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<File>() {
            @Override
            public void call(File zipSerialSouceFile) {
                uploadFile(zipSerialSouceFile);

            }
        });

    }

    /**
     * Sends the archive as multipart field "fileName" together with the VCI serial as a text/plain
     * part, asynchronously through Retrofit.
     */
    public void uploadFile(File file) {
        Log.v(UPLOADFILE,"uploadFile");
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("fileName", file.getName(), requestBody);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), ActiveObject.getInstance().getVci());
        Call<com.briravo.entity.ReqResponse<Object>> reqUploadLogCall = HttpMethods.getServerApi().reqUploadLogFile(body,part);
        reqUploadLogCall.enqueue(new Callback<com.briravo.entity.ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                Log.v(UPLOADFILE,"onResponse");
               // The archive is deleted only when the HTTP call succeeds and the body code is 1.
               // On any other response or on failure it stays in LOGFOLDER.
               if (response.isSuccessful()&&response.body().getCode()==1){
                   FileUtils.deleteDir(file);
               }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                Log.v(UPLOADFILE,"onFailure");
                t.printStackTrace();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        hideHelp();
        back.setVisibility(View.INVISIBLE);
        hidePrevNextBt();
    }


    public void startActivity(){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);

    }

    /**
     * Same path-to-URI mapping as changeToUri but encodes slashes as lowercase "%2f". The result
     * wraps a single document, not a tree.
     */
    public  DocumentFile getDocumentFile(Context context, String path) {
        String secondPart = path;
        if (secondPart.endsWith("/")) {
            secondPart = secondPart.substring(0, secondPart.length() - 1);
        }
        secondPart = secondPart.replace("/storage/emulated/0/", "");
        secondPart = secondPart.replace("/", "%2f");
        String base = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A";
        String allPath = base + secondPart;
        Uri uri = Uri.parse(allPath);
        return DocumentFile.fromSingleUri(context, uri);
    }

    /**
     * Returns a path the app can read with plain file IO. It gives "" for an empty path or a file
     * that does not exist, and the path itself when it is readable directly. Otherwise the
     * document URI is streamed in 1 KB chunks into the cache dir under the same file name,
     * replacing any earlier copy.
     */
    public  String filePath2LocalFilePath(String filePath) throws FileNotFoundException,IOException{
        if(TextUtils.isEmpty(filePath)){
            return "";
        }
        File file = new File(filePath);
        if(!file.exists()){
            return "";
        }
        if(file.canRead()){
            return file.getAbsolutePath();
        }
        DocumentFile docfile = getDocumentFile(this,filePath);
        Uri docuri = docfile.getUri();
        ContentResolver contentResolver = this.getContentResolver();
        InputStream input = contentResolver.openInputStream(docuri);
        File tempFile = new File(this.getCacheDir().getAbsolutePath()+"/"+file.getName());
        FileOutputStream fo = new FileOutputStream(tempFile);
        byte []bu = new byte[1024];
        int n = input.read(bu);
        // read returns -1 at end of stream, so the loop stops there. It also stops on a
        // zero-length read.
        while (n > 0){
            fo.write(bu,0,n);
            n = input.read(bu);
        }
        input.close();
        fo.close();
        return tempFile.getAbsolutePath();
    }

    /**
     * Opens this package's system settings page so the user can grant the denied permissions by
     * hand.
     */
    void jumpAppDetail(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, SET_APP_DETAIL);
    }

    /**
     * Counts denied rounds since the last dialog; it resets after the dialog is shown.
     */
    int permissionDisallowTimes=0;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==REQUEST_PERMISSION_STORAGE){
            try {
                String[] needPermissions=getUnAllowPermision();
                // Each result re-checks the real permission state instead of trusting
                // grantResults. Rounds 1 to 6 with anything still denied ask again. The 7th shows
                // a dialog whose confirm and cancel buttons both end the process, and confirm
                // first opens app settings. Below M a denial does nothing further.
                if (needPermissions.length>0){
                    permissionDisallowTimes++;
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        if (permissionDisallowTimes>6){
                            permissionDisallowTimes=0;
                            String msg="";
                            // Only the first missing permission chooses the text. Location is
                            // checked first in getUnAllowPermision, so a missing location
                            // permission wins even when storage is also denied; the comparison is
                            // by reference against the same constants.
                            if (needPermissions[0]==Manifest.permission.READ_EXTERNAL_STORAGE||
                                    needPermissions[0]==Manifest.permission.WRITE_EXTERNAL_STORAGE){
                                msg="存储权限未开启，请点击“确认”自动跳转系统设置开启对应权限";
                            }else if (needPermissions[0]==Manifest.permission.ACCESS_COARSE_LOCATION){
                                msg="定位权限未开启，请点击“确认”自动跳转系统设置开启对应权限";
                            }
                            DialogDelFile dlgDel = new DialogDelFile(this, msg, new DialogDelFile.OnclickLisenter() {
                                @Override
                                public void onsure() {
                                    jumpAppDetail();
                                    // Brief pause after launching settings before the activities
                                    // are finished and the process exits.
                                    SystemClock.sleep(300);
                                    LinyingApplication.instance().finishActivity();
                                    System.exit(0);
                                }

                                @Override
                                public void oncancle() {
                                    LinyingApplication.instance().finishActivity();
                                    System.exit(0);
                                }
                            });
                            dlgDel.show();
                        }else {
                            requestPermissions(needPermissions,REQUEST_PERMISSION_STORAGE);
                        }
                    }

                }else {
                    init();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the subset of location and storage permissions this process currently lacks, in the
     * fixed order location, read, write; an empty array means all are granted.
     */
    String[] getUnAllowPermision() throws PackageManager.NameNotFoundException {
        String[] needPermissions={
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        List<String> unPermisions=new ArrayList<String>();
        for (int i=0;i<needPermissions.length;i++){
            String permission=needPermissions[i];
            if (checkPermission(permission, Process.myPid(),Process.myUid())==PackageManager.PERMISSION_DENIED){
                unPermisions.add(permission);
            }
        }
        return unPermisions.toArray(new String[0]);
    }
}

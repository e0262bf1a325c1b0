package com.obvefen.app.activity.mainActivity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.briravo.entity.ReqResponse;
import com.briravo.utils.DeviceInfo;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.AppVersion;
import com.obvefen.app.entity.MotorcycleAll;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.CharUitls;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.weight.DialogAppUpdate;
import com.obvefen.app.weight.DialogOneDownload;
import com.obvefen.gui.ConnDevices;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主界面业务: the local activation check that guards every function, the update check (app and
 * modules), the connection service and the coarse location. It reports only through MainViewInfo, so the context may be any context
 * (DialogHelp passes the dialog's themed context).
 */
public class MainPersenterImpl {
    private static final String TAG = "MainPersenterImpl";
    //激活类型: 登录激活成功后写入
    public static final int TYPE_ACTIVATED = 2;
    //DialogActive 的类型
    public static final int DIALOG_LOGIN = 0;
    public static final int DIALOG_DATE = 1;
    public static final int DIALOG_INVALID = 2;

    private Context context;
    private MainViewInfo mainViewInfo;

    //定位: one listener for the whole process, so a new presenter on every onStart re-registers the
    //same listener instead of adding another one
    private static LocationListener locationListener;
    //the main screen whose update check has run
    private static WeakReference<Context> checkedFor;
    private static Location lastLocation;

    public MainPersenterImpl(Context context, MainViewInfo mainViewInfo) {
        this.context = context;
        this.mainViewInfo = mainViewInfo;
    }

    /**
     * 检查本地激活记录. The record is written by a successful login in the settings screen:
     * type 2, vci, userPhone, md5Code = md5Upper32(vci + userPhone) and endUseDate (ms).
     * Returns true only when all of it holds and the clock is not behind the last use; otherwise
     * the matching DialogActive is requested and false is returned.
     */
    public boolean checkLocalActive() {
        ActiveObject activeObject = ActiveObject.getInstance();
        String vci = activeObject.getVci();
        String userPhone = activeObject.getUserPhone();
        String md5Code = activeObject.getMd5Code();
        Integer type = activeObject.getType();
        long now = System.currentTimeMillis();

        //未激活: no login record at all
        if (type == null || type != TYPE_ACTIVATED || TextUtils.isEmpty(vci) || TextUtils.isEmpty(userPhone)) {
            Log.v(TAG, "checkLocalActive not activated type=" + type);
            mainViewInfo.reqActiveDialog("软件未激活，请先登录账号激活！");
            return false;
        }
        //激活信息被修改: the signature does not match the stored serial and phone
        if (TextUtils.isEmpty(md5Code) || !md5Code.equals(CharUitls.md5Upper32(vci + userPhone))) {
            Log.v(TAG, "checkLocalActive record invalid");
            mainViewInfo.reqActiveDialog("激活信息异常，请重新登录激活！", DIALOG_INVALID);
            return false;
        }
        //系统时间被调回: now is before the last recorded use
        long lastUseDate = activeObject.getLastUseDate();
        if (lastUseDate > 0 && now < lastUseDate) {
            Log.v(TAG, "checkLocalActive clock behind last use " + lastUseDate);
            mainViewInfo.reqActiveDialog("系统时间异常，请设置正确的系统时间！", DIALOG_DATE);
            return false;
        }
        //到期
        long endUseDate = activeObject.getEndUseDate();
        if (endUseDate <= now) {
            Log.v(TAG, "checkLocalActive expired " + endUseDate);
            mainViewInfo.reqActiveDialog("软件使用期限已到，请重新登录激活！");
            return false;
        }
        return true;
    }

    /**
     * 加载连接服务: makes sure the device connection (USB and Bluetooth) is set up.
     */
    public void checkService() {
        ConnDevices.instance(context);
    }

    /**
     * 检查更新, once per main screen (MainActivity runs it on every start): the server's newest app
     * first; when it is newer than this one DialogAppUpdate offers it. Otherwise, or when that is
     * declined, the modules: when the server holds a module the device lacks or a newer version of
     * one, DialogOneDownload downloads them all. The server answers per VCI, so nothing is asked
     * without the stored one.
     */
    public void checkRemoteDeviceUpdate() {
        final String vci = ActiveObject.getInstance().getVci();
        // DialogOneDownload posts its progress through MainActivity
        if (TextUtils.isEmpty(vci) || !(context instanceof MainActivity)) {
            return;
        }
        if (checkedFor != null && checkedFor.get() == context) {
            return;
        }
        checkedFor = new WeakReference<>(context);
        HttpMethods.getServerApi().reqAppVersion(vci, DeviceInfo.getAppVersion(context)).enqueue(new Callback<ReqResponse<AppVersion>>() {
            @Override
            public void onResponse(Call<ReqResponse<AppVersion>> call, Response<ReqResponse<AppVersion>> response) {
                AppVersion appVersion = response.isSuccessful() && response.body() != null && response.body().getCode() == 1
                        ? response.body().getData() : null;
                if (appVersion == null || TextUtils.isEmpty(appVersion.getApk_url())
                        || FileUtils.formatVersionCode(appVersion.getVname()) <= FileUtils.formatVersionCode(DeviceInfo.getAppVersionName(context))) {
                    checkModuleUpdate(vci);
                    return;
                }
                new DialogAppUpdate(context, appVersion.getApk_md5(), appVersion, new DialogAppUpdate.OnclickLisenter() {
                    @Override
                    public void onsure() {
                    }

                    @Override
                    public void oncancle() {
                        checkModuleUpdate(vci);
                    }
                }).show();
            }

            @Override
            public void onFailure(Call<ReqResponse<AppVersion>> call, Throwable t) {
                Log.v(TAG, "checkRemoteDeviceUpdate", t);
            }
        });
    }

    /**
     * 一键下载: counts the server's modules that are missing on the device or newer than its
     * highest version folder, and shows DialogOneDownload when there are any.
     */
    private void checkModuleUpdate(String vci) {
        HttpMethods.getServerApi().motorcycleAll(vci).enqueue(new Callback<ReqResponse<List<MotorcycleAll>>>() {
            @Override
            public void onResponse(Call<ReqResponse<List<MotorcycleAll>>> call, Response<ReqResponse<List<MotorcycleAll>>> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1 || response.body().getData() == null) {
                    return;
                }
                int count = 0;
                for (MotorcycleAll all : response.body().getData()) {
                    MotorcycleAll.DownloadBean box = all.getList();
                    if (FileUtils.formatVersionCode(box.getVersions()) > FileUtils.highestVersion(LinyingConfig.diagnosisPath() + box.getPath())) {
                        count++;
                    }
                }
                if (count > 0) {
                    new DialogOneDownload(context, context.getString(R.string.d_hint_102) + " " + count + " "
                            + context.getString(R.string.d_hint_103), null).show();
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<List<MotorcycleAll>>> call, Throwable t) {
                Log.v(TAG, "checkModuleUpdate", t);
            }
        });
    }

    /**
     * 更新设备信息. The server interface offers no device information query, so the stored
     * record stays as the login wrote it.
     */
    public void updateRemoteDeviceInfo() {
    }

    /**
     * 开始定位 (coarse, network provider) once the location permission is granted. The last fix is
     * kept for the process.
     */
    public void initLocation() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                lastLocation = last;
            }
            if (locationListener == null) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        lastLocation = location;
                        Log.v(TAG, "onLocationChanged " + location.getLatitude() + "," + location.getLongitude());
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 100, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.v(TAG, "initLocation", e);
        }
    }

    /**
     * 停止定位. Does nothing when initLocation never ran.
     */
    public void stopLocation() {
        if (locationListener == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 释放定位
     */
    public void destroyLocation() {
        stopLocation();
        locationListener = null;
        lastLocation = null;
    }
}

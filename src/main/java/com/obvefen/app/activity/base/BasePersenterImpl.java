/*
 * Presenter for the base screens. It keeps the connection icon, the network warning and the
 * battery display on a BaseViewInfo in step with device and system state, and it starts device
 * connections. The constructor links BatteryUtil to batteryCallback and installs a
 * ConnDeviceCallback on the shared ConnDevices. Every connection outcome goes through
 * initBaseView. A successful one also queues a task that reads versions from the unit, runs update
 * checks chosen by serial number and connection type, and may fetch a per-serial configuration
 * from the server. registerViewRefresh must be called before network changes reach the view.
 */
package com.obvefen.app.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.briravo.utils.MGLog;
import com.briravo.utils.ObjectUtils;
import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.app.Interface.BatteryCallback;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.R;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.Battery;
import com.obvefen.app.entity.DeviceStatus;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.BatteryUtil;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.comm.CommomNative;
import com.obvefen.gui.BluetoothCom;
import com.obvefen.gui.ConnDeviceCallback;
import com.obvefen.gui.ConnDevices;
import com.obvefen.gui.UsbCom;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as both the presenter and the model for the base view. The methods that cast the stored
 * Context to BaseActivity need it to be one, or they throw ClassCastException.
 */
public class BasePersenterImpl implements BasePersenterInfo, BaseModelInfo {
    /**
     * Receives every visible change: the connection icon, the connect dialog, the title warning,
     * the battery image and the dialogs.
     */
    private BaseViewInfo baseViewInfo;
    private Context context;
    private Battery battery;

    /**
     * Shared singleton. connectDevices reads the last used vci name and address from it as its
     * second connection choice.
     */
    private ActiveObject activeObject;
    /**
     * Shared connection manager. Its single callback slot is taken over by this presenter in the
     * constructor.
     */
    private ConnDevices connDevices;

    /**
     * The order of steps matters here. batteryCallback and dataReceiver are field initializers, so
     * they already exist when this body runs. The view is drawn once from the current status
     * before the callback is installed, and later changes arrive through the callback.
     */
    public BasePersenterImpl(BaseViewInfo baseViewInfo, Context context) {
        this.baseViewInfo = baseViewInfo;
        this.context = context;

        battery = new Battery();
        activeObject = ActiveObject.getInstance();

        // setConnDeviceCallback replaces whatever callback this ConnDevices held, so the most
        // recently built presenter receives the connection events.
        connDevices = ConnDevices.instance(context);
        // batteryCallback is already assigned at this point, because field initializers run before
        // the constructor body, so registerListen never starts with a null callback.
        batteryUtil = BatteryUtil.instance(context, null);
        batteryUtil.setBatteryCallback(batteryCallback);
        batteryUtil.registerListen();

        // Draws the icon for the state the shared connection already has, so a screen opened while
        // a device is connected shows it at once.
        initBaseView(connDevices.getDeviceStatus());
        // Both outcome paths call initBaseView, which also hides the connect dialog that
        // connectDevices shows before it calls startConnecting.
        connDevices.setConnDeviceCallback(new ConnDeviceCallback() {
            @Override
            public void connSucc(DeviceStatus deviceStatus) {
                initBaseView(deviceStatus);
                // Runs the whole version and update sequence inside the Runnable handed to
                // runIOTaskQuene. Requests go out through sendData with a command code and an
                // empty payload, and replies come back through readFrame or recvDataTimeout. Each
                // return below ends only this Runnable.
                connDevices.runIOTaskQuene(new Runnable() {
                    @Override
                    public void run() {
                        // Waits a fixed 3.5 seconds after the connection succeeds before the first
                        // exchange with the unit.
                        SystemClock.sleep(3500);
                        // Sends command 6 after a purge. The frame read back is not kept.
                        connDevices.purge();
                        connDevices.sendData(new byte[]{}, 6);
                        connDevices.readFrame(2000);
                        // On USB only, RTS is turned off before command 7 goes out. The USB branch
                        // below turns it back on at its very end, so any return before that point
                        // leaves it off.
                        if (connDevices.isUsbConnected()) {
                            connDevices.setRts(false);//关闭流控
                            connDevices.sendData(new byte[]{}, 7);
                            connDevices.readFrame(300);
                        }
                        // Element 0 of the result is used below as the driver version and element
                        // 1 as the serial. A null result ends the task before any update check
                        // runs.
                        String[] vers = connDevices.setVersion();
                        if (vers == null) {
                            Log.v("COMMOMTEST", "vers=null ");
                            return;
                        }
                        String vciSerial = vers[1];
                        Log.v("COMMOMTEST", "vciSerial=" + vciSerial);
                        // Uses the last character of the serial, lowercased, to decide whether the
                        // main screen's test-product display is switched on or off. The emptiness
                        // guard keeps substring from failing on an empty serial.
                        if (!TextUtils.isEmpty(vciSerial)) {
                            String lastTest = vciSerial.substring(vciSerial.length() - 1, vciSerial.length()).toLowerCase();
                            if ("".equals(lastTest) || "".equals(lastTest)) {
                                MainActivity.mainActivity.showTestProduct(true);
                            } else {
                                MainActivity.mainActivity.showTestProduct(false);
                            }
                        }
                        // Checked again because the test-product step above only skips empty
                        // serials and does not stop them. From here on the serial must be
                        // non-empty.
                        if (TextUtils.isEmpty(vciSerial)) {
                            Log.v("COMMOMTEST", "vciSerial=null ");
                            return;
                        }
                        // The branch is picked from the two characters at indexes 6 and 7, so the
                        // serial needs at least eight characters. This check comes before the
                        // connection-type check, so a match here takes this path on Bluetooth and
                        // USB alike.
                        if ("78".equals(vciSerial.substring(6, 8))) {//ASC智能诊断升级
                            try {
                                File fileNatro = new File(context.getCacheDir().getAbsoluteFile() + File.separator + "config" + File.separator + "");//native那边约定直接传文件夹
                                File fileNatro1 = new File(context.getCacheDir().getAbsoluteFile() + File.separator + "config" + File.separator + "");//native那边约定直接传文件夹
                                // Passes the cache config folder and the full version array to the
                                // native update check.
                                CommomNative.checkCLUpdateIfneed(LinyingApplication.instance().getApplicationContext(), (byte) 120, vers, fileNatro, fileNatro1);//升级智能诊断
                                //读取诊断智能扫描源码版本
                                byte[] data = new byte[]{};
                                // Command 8 asks for a version. The same read-and-store step is
                                // repeated in the two USB model branches.
                                connDevices.sendData(data, 8);
                                byte[] recvData = connDevices.readFrame(2000);
                                if (recvData != null && recvData.length > 0) {
                                    if (recvData.length > 10) {
                                        // Subtracting 48 turns an ASCII digit into its value.
                                        // Index 7 is skipped. For example, digits '1','2','3','4'
                                        // at indexes 6, 8, 9 and 10 give 1*1000+2*100+3*10+4 =
                                        // 1234. The length test above keeps index 10 in range.
                                        int versionNumAuto = (recvData[6] - 48) * 1000 + (recvData[8] - 48) * 100 + (recvData[9] - 48) * 10 + (recvData[10] - 48) * 1;
                                        Log.v("COMMOMTEST", "AutoScanVersion=" + SerialInputOutputManager.byteArrayToHexStr(recvData) + " " + versionNumAuto + " " + CommomNative.vciAutoScanFilename);
                                        CommomNative.updateVciAutoScan(LinyingApplication.instance().getApplicationContext(), CommomNative.vciAutoScanFilename, CommomNative.vciAutoScanFilename, versionNumAuto);//更新本地版本文件
                                    } else {
                                        // A reply with ten bytes or fewer records version 0. An
                                        // empty or null reply records nothing at all.
                                        Log.v("COMMOMTEST", "AutoScanVersion=" + SerialInputOutputManager.byteArrayToHexStr(recvData) + "");
                                        CommomNative.updateVciAutoScan(LinyingApplication.instance().getApplicationContext(), CommomNative.vciAutoScanFilename, CommomNative.vciAutoScanFilename, 0);//更新本地版本文件
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (deviceStatus == DeviceStatus.UsbConn) {//USB连接时按盒子型号处理
                            // The catch around this model's steps takes any Throwable and only
                            // logs it, so a failed parse or a failed read ends this branch and
                            // skips the closing RTS step without ending the task's thread.
                            if ("69".equals(vciSerial.substring(6, 8))) {//1018诊断盒子
                                try {
                                    // If the native check reports that an update is under way, the
                                    // task returns at once. The Bluetooth, configuration and RTS
                                    // steps below are then skipped.
                                    boolean isUpdate = CommomNative.check1018UpdateIfneed((byte) 105, 1024, LinyingApplication.instance().getApplicationContext(), vers[0], "", true, true);//检查升级判断1018本地版本号
                                    if (isUpdate) return;
                                    byte[] recvData = new byte[]{};
                                    // First attempt to read the Bluetooth version. A reply that
                                    // starts with the seven bytes tested next is answered with one
                                    // retry after 500 ms, and only that retry can yield btVersion.
                                    connDevices.sendData(recvData, 7);
                                    recvData = connDevices.readFrame(2000);
                                    String btVersion = "";
                                    if (recvData.length > 0 && recvData[0] == (byte) 0xA5 && recvData[1] == (byte) 0xA5 && recvData[2] == (byte) 0x00 && recvData[3] == (byte) 0x02 && recvData[4] == (byte) 0xF6 && recvData[5] == (byte) 0x07 && recvData[6] == (byte) 0x55) {/*读取蓝牙版本响应*/
                                        Log.v("COMMOMTEST", "");
                                        SystemClock.sleep(500);//间隔后重试
                                        byte[] retryData = new byte[]{};
                                        connDevices.sendData(retryData, 7);//发送读取蓝牙版本请求
                                        byte[] retryRecv = connDevices.readFrame(2000);//接收读取蓝牙版本响应
                                        // A retry reply needs at least ten bytes so that index 9
                                        // is in range. A shorter one leaves btVersion empty.
                                        if (retryRecv.length >= 10) {//版本号
                                            // Joins three digit values as text. For example,
                                            // '2','0','5' at indexes 6, 8 and 9 give "205".
                                            btVersion = (retryRecv[6] - 48) + "" + (retryRecv[8] - 48) + "" + (retryRecv[9] - 48);
                                        }
                                    } else {
                                        Log.v("COMMOMTEST", "");
                                    }
                                    Log.v("COMMOMTEST", "" + SerialInputOutputManager.byteArrayToHexStr(recvData) + " btVersion=" + btVersion);
                                    // An empty first reply or a missing version leads to the
                                    // recovery path. Otherwise the version is compared against the
                                    // local one below.
                                    if (recvData.length == 0 || TextUtils.isEmpty(btVersion)) {//读不到蓝牙版本时尝试救活蓝牙

                                        byte[] recvDataR = new byte[]{};
                                        connDevices.purge();
                                        connDevices.sendData(recvDataR, 7);
                                        // Any reply shorter than ten bytes ends the task here.
                                        byte[] recvTemp = connDevices.recvDataTimeout(10, 3000);
                                        if (recvTemp.length < 10) {
                                            Log.v("COMMOMTEST", "");
                                            if (!connDevices.isConnected()) {
                                            }
                                            return;
                                        } else {
                                            String data = SerialInputOutputManager.byteArrayToHexStr(recvTemp);
                                            Log.v("COMMOMTEST", "" + data);
                                            // A reply whose hex form is all zeros also ends the
                                            // task.
                                            if (data.equals("00000000000000000000")) {//下位机持续输出全0时放弃
                                                if (!connDevices.isConnected()) {
                                                }
                                                return;
                                            }
                                        }
                                        // A second command 7 follows. Its reply only decides
                                        // whether the buffer is purged again before the recovery
                                        // files are checked.
                                        connDevices.purge();
                                        byte[] recv = new byte[]{};
                                        connDevices.sendData(recv, 7);
                                        byte[] rect = connDevices.recvDataTimeout(6, 3000);
                                        if (SerialInputOutputManager.byteArrayToHexStr(rect).equals("")) {
                                            Log.v("COMMOMTEST", "uart0关闭-成功-继续确认文件");
                                            connDevices.purge();
                                        }
                                        String dir = context.getCacheDir().getAbsoluteFile().getAbsolutePath();
                                        File file = new File(dir + File.separator + "config" + File.separator + "bootloader.bin");
                                        File file1 = new File(dir + File.separator + "config" + File.separator + "partition-table.bin");
                                        File file2 = new File(dir + File.separator + "config" + File.separator + "bluetooth_1018.bin");
                                        // Flashing starts only when all three files are in the
                                        // cache config folder. If any one is missing, the code
                                        // only logs and falls through to the configuration step.
                                        if (file.exists() && file1.exists() && file2.exists()) {//如果三个文件都存在 才触发恢复烧录
                                            // Logging is switched off for the length of the native
                                            // flashing call. It is switched back on only when that
                                            // call returns.
                                            LogUtils.isDebug = false;
                                            CommomNative.onUpdateProgressing("正在给下位机蓝牙救活升级，请勿操作");//发送升级中命令
                                            Log.v("COMMOMTEST", "" + "bluetooth_1018" + "  ");
                                            String result = CommomNative.saveBlueTooth(file.getAbsolutePath(), file1.getAbsolutePath(), file2.getAbsolutePath());//调用升级接口
                                            Log.v("COMMOMTEST", "" + result);
                                            // An empty result counts as success and is sent
                                            // through onUpdateFaild with the success text. A
                                            // non-empty result is passed on only while the device
                                            // is still connected. Either way the task ends.
                                            if (TextUtils.isEmpty(result)) {
                                                CommomNative.onUpdateFaild("蓝牙救活成功,请给下位机断电,重新连接下位机");
                                            } else {
                                                if (connDevices.isConnected()) {
                                                    CommomNative.onUpdateFaild(result);
                                                }
                                            }
                                            LogUtils.isDebug = true;
                                            return;
                                        } else {
                                            Log.v("COMMOMTEST", "救活文件不存在 ");
                                        }
                                    } else {
                                        // The version reply here was valid. An upgrade check is
                                        // made only when needUpdate says so, and its result is
                                        // only logged.
                                        if (CommomNative.needUpdate(LinyingApplication.instance().getApplicationContext(), btVersion, "bluetooth_1018")) {
                                            Log.v("COMMOMTEST", "蓝牙需要升级");
                                            boolean blueUpdate = CommomNative.check1018BlueUpdateIfneed(LinyingApplication.instance().getApplicationContext(), btVersion, "bluetooth_1018");
                                            Log.v("COMMOMTEST", "" + btVersion + " " + SerialInputOutputManager.byteArrayToHexStr(recvData) + "" + blueUpdate);
                                        } else {
                                            Log.v("COMMOMTEST", "蓝牙不需要升级");
                                        }
                                    }
                                    Log.v("COMMOMTEST", "下位机智能配置升级");
                                    // Reached after a Bluetooth check, or after a recovery attempt
                                    // that found its files missing.
                                    String upVersion = vers[0];//驱动版本
                                    // Version text below 259, or empty text, skips the
                                    // configuration version read. Text that is not numeric throws
                                    // and is caught by the Throwable handler.
                                    if (!TextUtils.isEmpty(upVersion) && Integer.parseInt(upVersion.replaceAll("" + "", "")) >= 259) {
                                        recvData = new byte[]{};
                                        connDevices.sendData(recvData, 8);
                                        recvData = connDevices.readFrame(2000);
                                        if (recvData != null && recvData.length > 0) {
                                            if (recvData.length > 10) {
                                                int versionNumAuto = (recvData[6] - 48) * 1000 + (recvData[8] - 48) * 100 + (recvData[9] - 48) * 10 + (recvData[10] - 48) * 1;
                                                Log.v("COMMOMTEST", "AutoScanVersion=" + SerialInputOutputManager.byteArrayToHexStr(recvData) + " " + versionNumAuto + " " + CommomNative.vciAutoScanFilename);
                                                CommomNative.updateVciAutoScan(LinyingApplication.instance().getApplicationContext(), CommomNative.vciAutoScanFilename, CommomNative.vciAutoScanFilename, versionNumAuto);//更新本地版本文件
                                            } else {
                                                Log.v("COMMOMTEST", "AutoScanVersion=" + SerialInputOutputManager.byteArrayToHexStr(recvData) + "");
                                                CommomNative.updateVciAutoScan(LinyingApplication.instance().getApplicationContext(), CommomNative.vciAutoScanFilename, CommomNative.vciAutoScanFilename, 0);//更新本地版本文件
                                            }
                                        }
                                    } else {
                                        Log.v("COMMOMTEST", "下位机版本太小不支持升级智能诊断扫描配置 ");
                                    }
                                } catch (Throwable e) {
                                    Log.v("COMMOMTEST", "" + android.util.Log.getStackTraceString(e));
                                    e.printStackTrace();
                                }
                            } else if ("85".equals(vciSerial.substring(6, 8))) {//3631诊断盒子
                                Log.v("COMMOMTEST", "" + vciSerial + "");
                                try {
                                    String upVersion = vers[0];//驱动版本
                                    CommomNative.check1018UpdateIfneed((byte) -123, 1024, LinyingApplication.instance().getApplicationContext(), vers[0], "SpringThunderPro", true, true);//检查升级
                                    // The threshold for the configuration version read is 286
                                    // here.
                                    if (!TextUtils.isEmpty(upVersion) && Integer.parseInt(upVersion.replaceAll("" + "", "")) >= 286) {
                                        //读取诊断智能扫描源码版本
                                        byte[] recvData = new byte[]{};
                                        connDevices.sendData(recvData, 8);
                                        recvData = connDevices.readFrame(2000);
                                        if (recvData != null && recvData.length > 0) {
                                            if (recvData.length > 10) {
                                                int versionNumAuto = (recvData[6] - 48) * 1000 + (recvData[8] - 48) * 100 + (recvData[9] - 48) * 10 + (recvData[10] - 48) * 1;
                                                Log.v("APPTEST", "AutoScanVersion=" + SerialInputOutputManager.byteArrayToHexStr(recvData) + " " + versionNumAuto);
                                                CommomNative.updateVciAutoScan(LinyingApplication.instance().getApplicationContext(), CommomNative.vciAutoScanFilename, CommomNative.vciAutoScanFilename, versionNumAuto);//更新本地版本文件
                                            } else {
                                                Log.v("APPTEST", "AutoScanVersion=" + SerialInputOutputManager.byteArrayToHexStr(recvData) + "");
                                                CommomNative.updateVciAutoScan(LinyingApplication.instance().getApplicationContext(), CommomNative.vciAutoScanFilename, CommomNative.vciAutoScanFilename, 0);//更新本地版本文件
                                            }
                                        }
                                    } else {
                                        Log.v("APPTEST", "下位机版本太小不支持升级智能诊断扫描配置 ");
                                    }
                                } catch (IOException e) {
                                    Log.v("APPTEST", "" + vciSerial + " ", e);
                                    // An IOException is rethrown unchecked. It leaves the
                                    // Runnable, so the permission request and the RTS step are
                                    // skipped.
                                    throw new RuntimeException(e);
                                }
                                Log.v("DiagnosisPermission", "load config1");
                                // Runs the blocking server request inside this same task, so the
                                // serial configuration is stored before RTS is turned back on.
                                requestDiagnosisPermission(vciSerial);
                                Log.v("APPTEST", "" + vciSerial + " ");
                            }
                            // Turns RTS back on and sends command 7 on every USB path that gets
                            // this far, including a serial that matches neither model. The reply
                            // is only logged.
                            connDevices.setRts(true);//开启流控
                            byte[] data = new byte[]{};
                            connDevices.sendData(data, 7);
                            byte[] recvData = connDevices.readFrame(2000);
                            if (recvData != null && recvData.length > 0) {
                                LogUtils.logVci("开启流控结果 " + SerialInputOutputManager.byteArrayToHexStr(recvData));
                            }
                        }


                    }
                });
            }

            // Both failure forms only redraw the view. The form with a message also logs it.
            @Override
            public void connFaild(DeviceStatus deviceStatus) {
                initBaseView(deviceStatus);
            }

            @Override
            public void connFaild(DeviceStatus deviceStatus, String msg) {
                initBaseView(deviceStatus);
                MGLog.i(msg);
            }

            // Nothing is drawn while connecting. The dialog shown by connectDevices stays up until
            // an outcome arrives.
            @Override
            public void connecting() {

            }
        });
    }

    BatteryUtil batteryUtil;

    /**
     * Fetches the diagnosis configuration for a serial. call.execute blocks, so this must not run
     * on the main thread. Its shown caller is the queued connection task.
     */
    public void requestDiagnosisPermission(String vciSerial) {
        if (!TextUtils.isEmpty(vciSerial)) {
            Call<JsonObject> call = HttpMethods.getServerApi().requeyDiagnosisPermission(vciSerial);
            try {
                Response<JsonObject> response = call.execute();
                // Accepted only when the HTTP call succeeds and the body's "code" field equals 1.
                // Any other result, or an IOException, leaves the stored configuration as it was.
                if (response.isSuccessful() && response.body().get("code").getAsInt() == 1) {
                    JsonObject jsonObject = response.body();
                    // Keeps the whole JSON in shared preferences under the serial as its key, then
                    // hands it to ConnDevices.
                    SharedPreferencesHelper.getSpp().putValue(vciSerial, jsonObject.toString());//保存配置json
                    ConnDevices.instance(context).storeSerialConfig(vciSerial, jsonObject);//设置json
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Must be called for network warnings to reach the view. The filter holds only the
     * connectivity action.
     */
    public void registerViewRefresh() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Shows or clears the network warning from the active network state, and opens the capture
     * dialog for the "CAPTUREACTIVITY" action.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // No action is taken for battery broadcasts. The battery display is updated through
            // batteryCallback.
            if (Objects.equals(action, Intent.ACTION_BATTERY_CHANGED)) {

            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo netInfo = null;
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    netInfo = connectivityManager.getActiveNetworkInfo();
                }
                // A missing ConnectivityManager or no active network both count as offline and set
                // the red warning title.
                if (netInfo != null && netInfo.isConnected()) {
                    baseViewInfo.setTitleHide();
                } else {
                    baseViewInfo.setTitle(context.getResources().getString(R.string.network_faild), Color.RED);
                }
            }
            // The Context handed to onReceive must be a BaseActivity for this cast to work.
            if ("CAPTUREACTIVITY".equals(action)) {
                ((BaseActivity) context).showCaptureDia();
            }
        }
    };

    /**
     * Maps each connection state to its icon. BlueError shares the Bluetooth-disconnected icon,
     * and any other state shows the USB-disconnected one. Every call also hides the connect dialog
     * and refreshes the vci display.
     */
    @Override
    public void initBaseView(DeviceStatus deviceStatus) {
        int res_int = 0;
        switch (deviceStatus) {
            case UsbNoConn:
                res_int = R.drawable.bt_usb_disconnect;
                break;
            case UsbConn:
                res_int = R.drawable.bt_usb_connected;
                break;
            case BluetoothConn:
                res_int = R.drawable.bt_connected;
                break;
            case BlueNoConn:
                res_int = R.drawable.bt_disconnect;
                break;
            case BlueError:
                res_int = R.drawable.bt_disconnect;
                break;
            default:
                res_int = R.drawable.bt_usb_disconnect;
                break;
        }
        baseViewInfo.dialogConnectHide();
        baseViewInfo.setConnectionStatus(res_int);

        baseViewInfo.reflashVci();

    }

    /**
     * The immersive flags are set only on KitKat and later, while the listener is attached on
     * every version. The listener does nothing.
     */
    @Override
    public void enableImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((BaseActivity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
        }
        ((BaseActivity) context).getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                    }

                });
    }

    /**
     * Delegates, so both entry points follow the same path.
     */
    @Override
    public void showDia(Dialog diaVersion) {
        showGlobalDia(diaVersion);
    }

    /**
     * Shows the dialog over the application's current activity rather than the stored Context. It
     * does nothing when there is no activity or when that activity is finishing.
     */
    @Override
    public void showGlobalDia(Dialog dialog) {
        try {
            MGLog.i("show dialog:" + dialog.getClass().getName());
            Activity activity = LinyingApplication.instance.getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                // The window is shown while it cannot take focus, with the activity's system UI
                // flags copied onto it, so showing it does not bring back the hidden bars. The
                // flag is cleared right after show so the dialog can take input. The relayout then
                // reapplies the activity's window attributes.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().getDecorView().setSystemUiVisibility(((BaseActivity) activity).getWindow().getDecorView().getSystemUiVisibility());
                dialog.show();
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                WindowManager mWindowManager = (WindowManager) ((BaseActivity) activity).getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.updateViewLayout(((BaseActivity) activity).getWindow().getDecorView(), ((BaseActivity) activity).getWindow().getAttributes());
            }
        } catch (Exception e) {
            // Any failure, such as an activity that is not a BaseActivity, is logged and the
            // dialog is not shown.
            MGLog.i("show dialog:" + android.util.Log.getStackTraceString(e));
            e.printStackTrace();
        }

    }

    @Override
    public void registerBroadcastReceiver() {

    }

    //电池状态监听器
    //更新电池状态
    public BatteryCallback batteryCallback = new BatteryCallback() {
        // Passes BatteryUtil's image and Battery updates straight to the view.
        @Override
        public void setBatteryImage(int img) {

            baseViewInfo.setBatteryImage(img);
        }

        @Override
        public void setBattery(Battery battery) {

            baseViewInfo.setBatteryObject(battery);
        }
    };

    @Override
    public void setDebugMode() {

    }

    /**
     * A USB device that is present takes over: UsbCom is initialized and Bluetooth is not tried.
     * Without USB, the first choice is the given vci. Note that the pairing check uses the vci
     * name, while the connection uses the device found for vciAddress.
     */
    @Override
    public void connectDevices(String vci, String vciAddress) {
        if (!UsbCom.instance().usbInsert()) {
            if (BluetoothCom.instance(context).isPairedDevice(vci)) {//第1优先 设定默认连接
                Log.v("", "connectDevices 默认连接参数中的 " + activeObject.getVci());
                baseViewInfo.dialogConnectShow();
                connDevices.startConnecting(BluetoothCom.instance(context).getPairedDevice(vciAddress));
            } else if (BluetoothCom.instance(context).isPairedDevice(ObjectUtils.convertToStr(activeObject.getVci(), activeObject.getVciTemp()))) {//第二优先 上次的连接
                // Second choice: the last used vci, built from the active object's vci and
                // vciTemp, connected through the stored address.
                Log.v("", "connectDevices 默认连接上次的 " + activeObject.getVci());
                baseViewInfo.dialogConnectShow();
                connDevices.startConnecting(BluetoothCom.instance(context).getPairedDevice(activeObject.getVciAddress()));
            } else {//蓝牙操作
                // Third choice: exactly one matching paired device is connected directly. For
                // example, two matches, or none at all, lead to the picker dialog instead.
                List<BluetoothDevice> mBluetoothDevices = BluetoothCom.instance(context).getMatchPaireDevices();
                if (mBluetoothDevices.size() == 1) {//第三优先 如果是一个就连接 多个就弹出对话框
                    baseViewInfo.dialogConnectShow();
                    connDevices.startConnecting(mBluetoothDevices.get(0));
                } else {
                    // Before the picker is shown, an existing Bluetooth or USB connection is kept
                    // as it is.
                    if (connDevices.getDeviceStatus() == DeviceStatus.BluetoothConn
                            || connDevices.getDeviceStatus() == DeviceStatus.UsbConn) {
                        return;
                    } else {
                        baseViewInfo.showBluetoothDia();
                    }
                }
            }
        } else {
            //usb 操作
            UsbCom.instance().init();
        }

    }


    @Override
    public void unBindService() {

    }
}

/*
 * Serves as the app's home screen: it shows the menu tiles, starts the feature activities,
 * switches between the tile panel and the AI scan panel, and runs firmware-update, device and
 * package checks. onCreate binds the views and posts a setup task that registers a CommomNative
 * callback. That callback carries the native layer's frame reads, chunked writes and timed
 * receives to the ConnDevices singleton, and turns its update reports into progress and result
 * dialogs. Each onStart creates a new MainPersenterImpl, resets the shared preferences helper and
 * then calls initData. initData checks activation, connects the device, runs server checks keyed
 * on the serial number on a background thread and moves installs between the two package names.
 * The static mainActivity reference, the isScanComplete flag and the dialogs are the state shared
 * across these paths.
 */
package com.obvefen.app.activity.mainActivity;

import android.app.csdk.CSDKManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.briravo.utils.SharedPreferencesHelper;
import com.tonyodev.fetch.Fetch;
import com.yanzhenjie.permission.Action;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.KMDieselActivity;
import com.obvefen.app.activity.ModuleActivity;
import com.obvefen.app.activity.SettingActivity;
import com.obvefen.app.activity.SupportActivity;
import com.obvefen.app.activity.VoltageActivity;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.entity.ActiveEntity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.app.utils.NetUtils;
import com.obvefen.app.weight.DialogDeviceStatus;
import com.obvefen.app.weight.DialogExit;
import com.obvefen.app.weight.DialogInfo;
import com.obvefen.app.weight.DialogProgress;
import com.obvefen.app.weight.DialogReflash;
import com.obvefen.app.weight.DialogScreenShoot;
import com.obvefen.comm.CommomNative;
import com.obvefen.gui.ConnDevices;
import com.obvefen.gui.UsbCom;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Implements MainViewInfo so that MainPersenterImpl, which is built in onStart with this activity
 * as both context and view, can call back into reqActiveDialog.
 */
public class MainActivity extends BaseActivity implements MainViewInfo {
    /**
     * Set in onCreate and cleared first thing in onDestroy, so it points at the live activity only
     * between those two calls and is null outside them.
     */
    public static MainActivity mainActivity;
    /**
     * Gate for the rescan button: it starts true, is cleared by disableBtn or by the RESCAN branch
     * of onClick, and is set back to true by enableBtn from the scan success and failure
     * callbacks.
     */
    public boolean isScanComplete = true;
    DialogExit dialogExit;
    /**
     * Replaced by a new DialogReflash each time reflash accepts a serial number, so it always
     * holds the most recently opened flash dialog.
     */
    DialogReflash dialogReflash;
    /**
     * Built in onStart before initData runs, because initData and the location and activation
     * calls all go through it.
     */
    MainPersenterImpl mainPersenter;
    ActiveEntity activeEntity;
    /**
     * The activation singleton fetched in onCreate: it supplies the fallback VCI serial and its
     * connection address, and it receives the last-use time in onDestroy.
     */
    ActiveObject activeObject;

    /**
     * @description 显示右上测试阴影
     */
    public void showTestProduct(boolean show) {
        // 右上测试阴影
        final FrameLayout main_container = findViewById(R.id.main_container);
        final TextView testProduct = main_container.findViewById(R.id.test_product);
        // The one-second delay gives the container time to be laid out, so getWidth and getHeight
        // return measured sizes rather than 0.
        main_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = testProduct.getLayoutParams();
                // The label is sized to one fifth of the container's width and one ninth of its
                // height; a 1280x720 container gives 256x80.
                layoutParams.width = main_container.getWidth() / 5;
                layoutParams.height = main_container.getHeight() / 9;
                testProduct.setLayoutParams(layoutParams);
                Log.v("showTestProduct", "flag=" + show);
                if (show) {
                    testProduct.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the label's space in the layout while it is
                    // hidden.
                    testProduct.setVisibility(View.INVISIBLE);
                }
            }
        }, 1000);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so that onKeyDown and the back branch of onClick can show it without creating
        // a new dialog.
        dialogExit = new DialogExit(this, getString(R.string.act_main_msg_exit));
        activeObject = ActiveObject.getInstance();
        mainActivity = this;
        setContentView(R.layout.activity_main);
        // Binds the @OnClick annotation on onClick to this instance; setContentView must run first
        // so the ids can be found.
        ButterKnife.bind(mainActivity);
        // Brand, help, view setup and callback registration run as a Runnable posted through h
        // rather than inline in onCreate.
        h.post(new Runnable() {
            @Override
            public void run() {
                showBrand();
                showHelp();
                initView();
                // Captured once as a local, so every callback below reads and writes through this
                // ConnDevices instance.
                ConnDevices instance = ConnDevices.instance(mainActivity);

                // Gives the native layer its I/O and update-report hooks: reads, writes and
                // receives go to ConnDevices, and the update events drive the progress dialog
                // below.
                CommomNative.registCallBack(new CommomNative.CallBack() {
                    // A single DialogProgress is shared by every callback of this registration:
                    // progress messages show it and the stop, success and failure reports dismiss
                    // it. Inside this anonymous class the name hides the activity's DialogReflash
                    // field.
                    DialogProgress dialogReflash = new DialogProgress(MainActivity.this);

                    @Override
                    public byte[] onReadOneFrame(int timeout) {
                        return instance.readFrame(timeout);
                    }

                    @Override
                    public boolean onSendData(byte[] data) {
                        boolean ret = false;
                        if (data != null) {
                            // Writes are split into 16384-byte chunks. For 40000 bytes, cycleNum
                            // is 2 and remainder is 7232, so offsets 0 and 16384 are sent at full
                            // size and then 7232 bytes from offset 32768. An exact multiple such
                            // as 32768 sends two chunks and skips the remainder call.
                            int cycleNum = data.length / 16384;
                            int remainder = data.length % 16384;
                            for (int i = 0; i < cycleNum; i++) {
                                instance.sendData(data, i * 16384, 16384);
                            }
                            if (remainder > 0) {
                                instance.sendData(data, cycleNum * 16384, remainder);
                            }
                            // The return value depends only on data being non-null; an empty array
                            // sends nothing and still returns true, while null returns false.
                            ret = true;
                        }
                        return ret;
                    }

                    @Override
                    public byte[] onGetData(int len, int timeout) {
                        try {
                            // An IOException is rethrown as a RuntimeException so the interface
                            // signature holds; the native caller sees it unchecked.
                            return instance.recvDataTimeout(len, timeout);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onUpdateStop(String info) {
                        // The dismissal is posted through h rather than done on the calling
                        // thread, and the null check makes the post harmless at any time.
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialogReflash != null) {
                                    dialogReflash.dismiss();
                                }

                            }
                        });
                    }

                    @Override
                    public void onUpdateSuccess() {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialogReflash != null) {
                                    dialogReflash.dismiss();
                                }
                                Log.v("COMMOMTEST", "onUpdateSuccess ");

                            }
                        });
                    }

                    @Override
                    public void reConnected() {
                        // Acts only when ConnDevices reports the USB link as up; otherwise the
                        // call does nothing.
                        boolean connected = instance.isUsbConnected();
                        if (connected) {
                            UsbSerialPort sPort = UsbCom.instance().getsPort();
                            if (sPort != null) {
                                // UsbCom's port reference is cleared before the old port is
                                // closed, and reconnected() is called afterwards, so reconnection
                                // starts with no port held.
                                UsbCom.instance().setsPort(null);
                                try {
                                    sPort.close(MainActivity.this);
                                } catch (IOException e) {
                                    // A failure to close the port surfaces as a RuntimeException,
                                    // and in that case reconnected() is not reached.
                                    throw new RuntimeException(e);
                                }
                            }
                            UsbCom.instance().reconnected();
                        }
                    }

                    @Override
                    public void onUpdateFaild(String info) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogReflash.dismiss();
                                // After dismissing the progress dialog, the failure text is shown
                                // in a DialogInfo.
                                new DialogInfo(MainActivity.this, info, (byte) 1, null).show();
                            }
                        });
                    }

                    // Same as the single-text overload, but with a separate title passed to
                    // DialogInfo.
                    @Override
                    public void onUpdateFaild(String title, String info) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogReflash.dismiss();
                                new DialogInfo(MainActivity.this, title, info, (byte) 1, null).show();
                            }
                        });
                    }

                    @Override
                    public void onUpdateProgressing(final String info) {
                        try {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The description is replaced on every message, and the dialog
                                    // is shown only if it is not already visible, so a stream of
                                    // progress messages reuses one dialog.
                                    dialogReflash.setDes(info, "");
                                    if (!dialogReflash.isShowing()) {
                                        dialogReflash.show();
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            Log.v("COMMOMTEST", "onUpdateProgressing ", e);
                        }
                    }
                });

            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        // super.initView runs first, then the voltage display, button visibility and tiles are set
        // up here.
        super.initView();
        showVotage();
        hidePrevNextBt();
        showUpdateBt();
        showExitButton();

        // Each tile id here matches an id in the @OnClick list, so every tile set up here reaches
        // a case in onClick.
        setMenuInfo(R.id.aidiagnoses, R.drawable.obd, getString(R.string.ai_diagonsis));

        setMenuInfo(R.id.aftertreatment, R.drawable.aftertreatment, getString(R.string.ap_diagonsis));

        // The diesel label is parsed as HTML, so its string resource can carry markup such as line
        // breaks.
        setMenuInfo(R.id.diesel, R.drawable.diesel, Html.fromHtml(getString(R.string.diesel)));

        setMenuInfo(R.id.reflash, R.drawable.reflash, getString(R.string.quick_brush));

        setMenuInfo(R.id.support, R.drawable.support, getString(R.string.tech_support));
        setMenuInfo(R.id.scr, R.drawable.natural, getString(R.string.natural));

        setMenuInfo(R.id.newenergy, R.drawable.newenergy, getString(R.string.newenergy));
    }

    @Override

    public void onResume() {
        super.onResume();
        // The debug flag is forced on at every resume.
        LogUtils.isDebug = true;
        // The voltage display is refreshed only while the tile panel is visible, not while the AI
        // scan panel is shown.
        if (findViewById(R.id.content).isShown()) {
            showVotage();
        }
    }

    @Override
    public void initData() {
        activeEntity = new ActiveEntity();
        // The receiver is registered before checkService, so anything that check broadcasts can be
        // received.
        getBasePersoner().registerBroadcastReceiver();
        mainPersenter.checkService();
        if (!NetUtils.isConnected(this)) {
            // When offline, the title turns red with the failure text, but the rest of the
            // start-up continues.
            setTitle(getString(R.string.act_main_net_faild), Color.RED);
        }
        SharedPreferencesHelper.getSpp().setAppVersion();
        // Posted to im_status, so activation, device and package work runs after the current
        // lifecycle call has returned.
        im_status.post(new Runnable() {
            @Override
            public void run() {
                // The local activation check runs before the remote update check and before the
                // device connection that follows.
                mainPersenter.checkLocalActive();
                mainPersenter.checkRemoteDeviceUpdate();
                //加载Serve服务
                getBasePersoner().connectDevices(activeObject.getVci(), activeObject.getVciAddress());

                // The server checks and uploads below do network and file I/O, so they run on a
                // new thread rather than the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        String serialNo = ConnDevices.instance(MainActivity.this).getNowSerialNo();
                        // The serial of the connected box comes first; when it is empty, the
                        // serial stored at activation is used.
                        if (TextUtils.isEmpty(serialNo))
                            serialNo = activeObject.getVci();
                        if (!TextUtils.isEmpty(serialNo)) {
                            // Characters 6 and 7 of the serial choose the check set, for example
                            // "ABCDEF78XY".substring(6, 8) gives "78". Each branch passes its own
                            // first argument to checkVciFileVersionFromServer, and all three end
                            // with the auto-scan file check.
                            if ("78".equals(serialNo.substring(6, 8))) {
                                try {
                                    CommomNative.checkVciFileVersionFromServer("huka", MainActivity.this, ConnDevices.instance(MainActivity.this), serialNo);
                                    CommomNative.checkVciAutoScanFileFromServer(MainActivity.this, serialNo, "obvefen", CommomNative.vciAutoScanFilename);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if ("69".equals(serialNo.substring(6, 8))) {
                                try {
                                    CommomNative.checkVciFileVersionFromServer("AT32F437_1018", MainActivity.this, ConnDevices.instance(MainActivity.this), serialNo);
                                    // Only the "69" branch also runs the Bluetooth check, between
                                    // the file-version check and the auto-scan check.
                                    CommomNative.checkBlueToothFromServer(MainActivity.this, serialNo, ConnDevices.instance(MainActivity.this));
                                    CommomNative.checkVciAutoScanFileFromServer(MainActivity.this, serialNo, "obvefen", CommomNative.vciAutoScanFilename);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if ("85".equals(serialNo.substring(6, 8))) {
                                try {

                                    // The config saved under the serial key is pushed into
                                    // ConnDevices before the permission request, so the logged
                                    // hasReflashPermission reflects the stored value.
                                    String serialConfig2 = SharedPreferencesHelper.getSpp().getValue(serialNo);
                                    ConnDevices.instance(MainActivity.this).storeSerialConfig(serialNo,serialConfig2);
                                    Log.v("DiagnosisPermission", ConnDevices.instance(MainActivity.this).hasReflashPermission(serialNo) + " load config2 " + serialConfig2);
                                    basePersenter.requestDiagnosisPermission(serialNo);
                                    // The value is read again after the request, so ConnDevices
                                    // holds whatever the request left in preferences.
                                    String serialConfig = SharedPreferencesHelper.getSpp().getValue(serialNo);
                                    ConnDevices.instance(MainActivity.this).storeSerialConfig(serialNo,serialConfig);
                                    CommomNative.checkVciFileVersionFromServer("cl", MainActivity.this, ConnDevices.instance(MainActivity.this), serialNo);
                                    CommomNative.checkVciAutoScanFileFromServer(MainActivity.this, serialNo, "obvefen", CommomNative.vciAutoScanFilename);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Called after the branch for every outcome, including an empty serial or
                        // one that matched none of the three families.
                        tryUploadReflashFile(serialNo);
                    }
                }.start();
                // When running as new1018 with old1018 still installed, a silent uninstall is
                // tried first. If the package survives it, the system uninstall screen opens with
                // request code 1000, and onActivityResult repeats the attempt.
                if (getApplicationContext().getPackageName().equals(new1018)) {
                    if (FileUtils.isAppInstalled(MainActivity.this, old1018)) {
                        // 卸载历史版本
                        CSDKManager manager = new CSDKManager(MainActivity.this);
                        manager.uninstallPackage(old1018, false);

                        if (FileUtils.isAppInstalled(MainActivity.this, old1018)) {
                            Uri packageUri = Uri.parse("package:" + old1018);
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                            startActivityForResult(uninstallIntent, 1000);
                        }

                    }
                } else {
                    // When running as old1018 and new1018 is installed, the new package is
                    // launched through its launch intent.
                    if (getApplicationContext().getPackageName().equals(old1018)) {
                        if (FileUtils.isAppInstalled(MainActivity.this, new1018)) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(new1018);
                            startActivity(intent);
                        }

                    }
                }
            }
        });


    }

    @Override
    public void reqActiveDialog(String msg, Integer requestCode) {
        // Forwards the presenter's activation prompt, with its request code, to the base
        // activity's dialog.
        showActiveDialog(msg, requestCode);
    }

    @Override
    public void reqActiveDialog(String msg) {
        showActiveDialog(msg);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    /**
     * Called from initView, but its body is empty, so it changes nothing.
     */
    public void showUpdateBt() {
    }


    @Override
    protected void onPause() {
        super.onPause(); // Always call the superclass method first
        // The scan animation is stopped with no result only when the AI scan panel is not on
        // screen.
        if (!findViewById(R.id.ai_scan).isShown()) {
            AiUiMgr.getInstance().stopAnime(false, null);
        }
    }

    private void clearAllDownloads() {
        // Gets a Fetch instance, removes all downloads and pending requests, and releases the
        // instance at the end.
        Fetch fetch = Fetch.newInstance(this);
        fetch.removeAll();
        fetch.removeRequests();
        fetch.removeAll();
        fetch.release();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key opens the exit dialog and never reaches super.onKeyDown.
            dialogExit.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空所有的下载任务
        mainActivity = null;
        clearAllDownloads();
        if (activeObject != null)
            activeObject.setLastUseDate(new Date().getTime());
        LinyingApplication.instance().finishActivity();
        // The service is unbound and location updates are stopped before the location client is
        // destroyed.
        getBasePersoner().unBindService();
        mainPersenter.stopLocation();
        mainPersenter.destroyLocation();
    }

    @Override
    protected void onStart() {
        // A new presenter is created at every start, before super.onStart and initData, since
        // initData calls checkService and the activation checks on it.
        mainPersenter = new MainPersenterImpl(this, this);
        mainPersenter.updateRemoteDeviceInfo();
        super.onStart();
        // The preferences are mirrored to the backup file under BASE_PATH, then the helper is
        // reset to the "obvefen" preferences before initData reads from it.
        SharedPreferencesHelper.spMirrorBackupTogether(this, LinyingConfig.BASE_PATH + "config" + File.separator + "obvefen.xml");
        SharedPreferencesHelper.setSpp(new SharedPreferencesHelper(this.getApplicationContext(), "obvefen"));
        SharedPreferencesHelper.getSpp().putValue("copyRight", true);
        initData();
        // Location tracking is set up only in the onAction callback of the coarse-location
        // permission request.
        requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                mainPersenter.initLocation();
            }
        }, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void switchToAi() {
        // The serial is read before the panels switch, because it chooses the task name passed to
        // AiScanMgr below.
        String serialNo = ConnDevices.instance(this).getNowSerialNo();
        hideBrand();
        View aiScan = findViewById(R.id.ai_scan);
        aiScan.setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
        showReScan();
        showBackButton();
        // Gives AiUiMgr the scan panel as its root view before the click handler and scan are
        // wired up.
        AiUiMgr.getInstance().setRootView(aiScan);
        AiUiMgr.getInstance().setOnItemClick(new AiUiMgr.onItemClick() {
            @Override
            public void onItemClick(AiScanMgr.Item item) {
                // Clicks are checked in order: a null item shows a no-match dialog, a disabled
                // item is ignored, and an item with no path shows its id, for example 0x1a as
                // "0x0000001a".
                if (item == null) {
                    new DialogScreenShoot(MainActivity.this, "没有匹配到路径").show();
                    return;
                }
                if (!item.enable) {
                    return;
                }
                if (TextUtils.isEmpty(item.path)) {
                    new DialogScreenShoot(MainActivity.this, "配置文件未匹配到此id:" + String.format("0x%08x", item.id)).show();
                    return;
                }
                // Backslashes in the configured path become forward slashes, so "Diag\Foo"
                // resolves to BASE_PATH + "Diag/Foo".
                String path = LinyingConfig.BASE_PATH + item.path.replaceAll("\\\\", "/");
                File file = new File(path);
                if (!file.exists()) {
                    new DialogScreenShoot(MainActivity.this, "请在左下角 帮助 功能升级中 升级模块 " + "" + " ").show();
                    return;
                }
                // Only subdirectories are kept, since each one is a version folder of the module.
                File[] files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                });
                File lastestFile = null;
                if (files != null && files.length > 0) {
                    // 取版本号最大的目录
                    lastestFile = files[0];
                    for (File fi : files) {
                        // Folder names are compared as integers after removing every V, v and dot,
                        // so "V1.2.3" becomes 123 and "V1.2.4" becomes 124, and V1.2.4 is picked.
                        if (Integer.parseInt(lastestFile.getName().replaceAll("V|v|\\.", "")) < Integer.parseInt(fi.getName().replaceAll("V|v|\\.", ""))) {
                            lastestFile = fi;
                        }
                    }
                    if (lastestFile == null || !lastestFile.exists()) {
                        new DialogScreenShoot(MainActivity.this, "请在左下角 帮助 功能升级中 升级模块 ").show();
                        return;
                    }
                } else {
                    new DialogScreenShoot(MainActivity.this, "请在左下角 帮助 功能升级中 升级模块 ").show();
                    return;
                }
                try {
                    // The id is formatted here as at least four hex digits, so 0x1a is passed as
                    // "0x001a".
                    jump2DataesShowActivity(String.format("0x%04x", item.id), item.name, lastestFile.getAbsolutePath(), true);
                } catch (Throwable throwable) {
                    // Any Throwable from the jump shows a dialog with restart steps instead of
                    // ending the activity.
                    new DialogScreenShoot(MainActivity.this, "诊断功能暂时没被调用，尝试以下方法来激活诊断功能\n第一步：退出软件重新启动软件，若无法解决尝试第二步操作\n第二步：退出APP，诊断盒完全断电再上电，重新启动APP即可解决!!").show();
                    Log.v("AiScanMgr", "LoadVdiStatus ", throwable);

                    throwable.printStackTrace();
                }
            }
        });
        // The scanner is keyed on the task name for the current serial.
        AiScanMgr instance = AiScanMgr.getInstance(this, ConnDevices.instance(this).getTaskName(serialNo));
        instance.setDataTransfer(new AiScanMgr.DataTransfer() {
            @Override
            public void write(byte[] bytes) {
                try {
                    // Each write purges the transfer channel first, so stale input is dropped
                    // before the command goes out; a RemoteException from the purge does not stop
                    // the send.
                    ConnDevices.instance(MainActivity.this).transfer.purge();
                } catch (RemoteException ignored) {

                }
                ConnDevices.instance(MainActivity.this).sendData(bytes, bytes.length);
            }

            @Override
            public byte[] read(int maxLength) {
                // Reads return whatever ConnDevices delivers, up to maxLength bytes.
                return ConnDevices.instance(MainActivity.this).recvData(maxLength);
            }
        });
        instance.setResultCallBack(new AiScanMgr.ScanResultCallBack() {

            @Override
            public void onSuccess(final List<AiScanMgr.Item> data) {
                // On success, the animation stops with the result list, and enableBtn allows the
                // next rescan.
                AiUiMgr.getInstance().stopAnime(true, data);
                enableBtn();
                Log.v("AiScanMgr", "onSuccess " + data.size());
            }

            @Override
            public void onProgress(String content) {
                Log.v("AiScanMgr", "onProgress " + content);
            }

            @Override
            public void onFail(String failTxt) {
                // On failure, the flag is reset and the animation stopped, then the failure dialog
                // is shown on the UI thread through runOnUiThread.
                enableBtn();
                AiUiMgr.getInstance().stopAnime(false, null);
                Log.v("AiScanMgr", "onFail " + failTxt);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new DialogScreenShoot(MainActivity.this, getString(R.string.weishibiedaochexingxitong), Gravity.START).show();
                    }
                });
            }
        });
        // The scan starts before the animation, with both callbacks already in place.
        instance.start();
        AiUiMgr.getInstance().startAnime();
    }

    public void disableBtn() {
        // Blocks the rescan branch of onClick until enableBtn runs.
        isScanComplete = false;

    }

    public void enableBtn() {
        isScanComplete = true;

    }

    public void setViewEnable(final int id, final boolean newEnable) {
        View view = findViewById(id);
        // Ids not found in the current layout are ignored.
        if (view != null) {
            view.setEnabled(newEnable);
        }
    }

    public void switchToContent() {
        // The running scan is stopped before the command below is queued on the device I/O queue.
        AiScanMgr.getInstance(this, ConnDevices.instance(this).getNowSerialNo()).stop();
        ConnDevices.instance(this).runIOTaskQuene(new Runnable() {
            @Override
            public void run() {
                // The command is sent through the I/O task queue, and one reply frame is awaited
                // for up to 2000 ms; the reply is not read afterwards.
                byte[] cmd = {(byte) 0xA5, (byte) 0xA5, 0x00, 0x01, (byte) 0xd1, 0x55};
                ConnDevices.instance(MainActivity.this).sendData(cmd, cmd.length);
                ConnDevices.instance(MainActivity.this).readFrame(2000);
            }
        });
        // The brand, tile panel, voltage display and exit button are restored, undoing the AI scan
        // view set up by switchToAi.
        showBrand();
        findViewById(R.id.ai_scan).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        if (findViewById(R.id.content).isShown()) {
            showVotage();
        }
        showExitButton();
    }

    @OnClick({R.id.aidiagnoses, R.id.aftertreatment, R.id.diesel, R.id.reflash, R.id.support, R.id.newenergy,
            R.id.scr, R.id.setting, R.id.cdsSelect_bt})
    public void onClick(View view) {
        // Every click except back must pass the local activation check, which returns early when
        // it fails.
        if (view.getId() != R.id.back && mainPersenter != null) {
            if (!mainPersenter.checkLocalActive()) return;
        }
        Intent i = new Intent();
        String serialNo = ConnDevices.instance(this).getNowSerialNo();
        // As in initData, the connected box's serial is used first and the activated serial is the
        // fallback.
        if (TextUtils.isEmpty(serialNo))
            serialNo = activeObject.getVci();
        switch (view.getId()) {
            case R.id.aidiagnoses:
                // When checkDeviceStatu returns true, the device status dialog is shown and the
                // scan does not start.
                if (checkDeviceStatu()) {
                    new DialogDeviceStatus(this).show();
                    return;
                }
                switchToAi();
                break;
            case R.id.aftertreatment:
                // ModuleActivity receives the module's subpath as the "path" extra; the scr and
                // newenergy tiles do the same with their own paths.
                i.putExtra("path", "obvefen/Diagnosis/AfterTreatment");
                startActivity(i.setClass(MainActivity.this, ModuleActivity.class));
                break;
            case R.id.cdsSelect_bt:
                if (checkDeviceStatu()) {
                    new DialogDeviceStatus(this).show();
                    return;
                }
                // In state RESCAN a rescan starts only when the previous scan has finished.
                // isScanComplete is cleared here and set again by enableBtn in the scan callbacks.
                if (getIndexTwoBtnState() == RESCAN) {
                    if (isScanComplete) {
                        isScanComplete = false;
                        AiUiMgr.getInstance().startAnime();
                        AiScanMgr.getInstance(view.getContext(), serialNo).reScan();
                    }
                } else if (getIndexTwoBtnState() == VOLTAGE) {
                    // In VOLTAGE state, the "78" family gets a refusal dialog and VoltageActivity
                    // is not opened.
                    if ("78".equals(serialNo.substring(6, 8))) {
                        new DialogScreenShoot(this, "EPS001示例不支持电压扫描功能！").show();
                        return;
                    }
                    startActivity(new Intent(this, VoltageActivity.class));
                }
                break;
            case R.id.back:
                Log.v("MainActivity", "TwoBtnState=" + getIndexTwoBtnState() + " " + dialogExit.isShowing());

                // In VOLTAGE state, back opens the exit dialog once and backs up the preferences
                // file; in RESCAN state it returns to the tile panel.
                if (getIndexTwoBtnState() == VOLTAGE) {

                    if (dialogExit.isShowing()) {
                        return;
                    } else {
                        dialogExit.show();
                    }
                    SharedPreferencesHelper.spMirrorBackupTogether(this, LinyingConfig.BASE_PATH + "config" + File.separator + "obvefen.xml");
                } else if (getIndexTwoBtnState() == RESCAN) {
                    switchToContent();
                }
                break;

            case R.id.diesel:
                startActivity(i.setClass(MainActivity.this, KMDieselActivity.class));
                break;
            case R.id.reflash:
                reflash(serialNo);
                break;
            case R.id.support:
                startActivity(i.setClass(MainActivity.this, SupportActivity.class));
                break;
            case R.id.scr:
                i.putExtra("path", "obvefen/Diagnosis/Natural");
                startActivity(i.setClass(MainActivity.this, ModuleActivity.class));

                break;
            case R.id.newenergy:
                i.putExtra("path", "obvefen/Diagnosis/NER");
                startActivity(i.setClass(MainActivity.this, ModuleActivity.class));
                break;
            case R.id.setting:
                startActivity(i.setClass(MainActivity.this, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The reflash tile once the activation check has passed: the box family (characters 6 and 7 of
     * the serial number) decides between a refusal and DialogReflash.
     */
    public void reflash(String serialNo) {
        // Serials shorter than eight characters are refused before substring(6, 8) is reached.
        if (serialNo == null || serialNo.length() < 8) {
            new DialogScreenShoot(this, "不支持的下位机").show();
            return;
        }
        if ("78".equals(serialNo.substring(6, 8))) {
            new DialogScreenShoot(this, "EPS001示例不支持刷写功能！").show();
            return;
        } else if ("85".equals(serialNo.substring(6, 8))) {
            // The "85" family needs reflash permission in ConnDevices; without it, the refusal
            // text depends on whether the network is up.
            if (serialNo != null && !ConnDevices.instance(this).hasReflashPermission(serialNo)) {
                boolean connected = NetUtils.isConnected(this);
                if (connected) {
                    new DialogScreenShoot(this, "付费功能，请联系经销商进行付费开通！").show();
                    return;
                } else {
                    new DialogScreenShoot(this, "付费功能，请保持网络畅通！").show();
                    return;
                }
            }
            // 清空服务里反复去连接的代码
            LinyingApplication.instance.killService();
            // A new DialogReflash is stored in the field each time; the "69" branch below does the
            // same without the permission check.
            this.dialogReflash = new DialogReflash(this);
            this.dialogReflash.show();
        } else if ("69".equals(serialNo.substring(6, 8))) {
            // 清空服务里反复去连接的代码
            LinyingApplication.instance.killService();
            this.dialogReflash = new DialogReflash(this);
            this.dialogReflash.show();
        } else {
            new DialogScreenShoot(this, "不支持的下位机").show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("onActivityResult", "requestCode=" + requestCode + " resultCode=" + resultCode);
        getIntent().getStringExtra("pkg");
        // Request 1000 comes from the system uninstall screen; while old1018 is still installed,
        // the silent uninstall is retried and the screen is opened again.
        if (requestCode == 1000) {
            if (FileUtils.isAppInstalled(this, old1018)) {
                CSDKManager manager = new CSDKManager(this);
                manager.uninstallPackage(old1018, false);
                if (FileUtils.isAppInstalled(this, old1018)) {
                    Uri packageUri = Uri.parse("package:" + old1018);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                    startActivityForResult(uninstallIntent, 1000);
                }
            }
        }
    }

    /**
     * Compared with the running package name in initData to decide which way the migration goes.
     */
    String new1018 = "com.obvefen.app2";
    String old1018 = "com.obvefen.app";
}

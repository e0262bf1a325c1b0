/*
 * Serves as the shared base screen for the app's activities: it drives a fixed toolbar of reusable
 * slots (back, help, prev/next, a multi-purpose slot, commit, save, more) and a status bar showing
 * battery and connection state, and owns the dialogs for connecting, batteries, Bluetooth pairing,
 * screenshots and activation. Lifecycle order matters: onStart builds the dialogs, the wake lock
 * and the presenter, onResume acquires the wake lock and re-enables click sounds, and onPause
 * undoes both. The presenter is handed this activity as its view and calls back into the interface
 * methods here to refresh icons and dialogs. UI changes that may come from background threads go
 * through the main-looper handler or runOnUiThread. Two further paths handle screen capture
 * through MediaProjection and a persistent queue of files to upload once the network is available.
 */
package com.obvefen.app.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.StateListDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.briravo.entity.ReqResponse;
import com.briravo.utils.MGLog;
import com.briravo.utils.SharedPreferencesHelper;
import com.briravo.utils.ToastUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.R;
import com.obvefen.app.activity.mainActivity.AiDiagnosis;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.Battery;
import com.obvefen.app.entity.DeviceStatus;
import com.obvefen.app.hooklistener.HookCore;
import com.obvefen.app.hooklistener.HookListenerContract;
import com.obvefen.app.hooklistener.ListenerManager;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.DefaultRationale;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.NetUtils;
import com.obvefen.app.utils.ScreenShot;
import com.obvefen.app.weight.DialogActive;
import com.obvefen.app.weight.DialogBattery;
import com.obvefen.app.weight.DialogBluetooth;
import com.obvefen.app.weight.DialogConnect;
import com.obvefen.app.weight.DialogHelp;
import com.obvefen.app.weight.DialogOpenSettingPage;
import com.obvefen.app.weight.DialogScreenShoot;
import com.obvefen.bluetooth.DiscoveryCallback;
import com.obvefen.gui.ConnDevices;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BaseActivity extends Activity implements BaseViewInfo {
    @BindView(R.id.title_name)
    public TextView titleName;
    @BindView(R.id.layout_update)
    protected LinearLayout layoutUpdate;
    @BindView(R.id.screen_shot)
    public ImageView screen_shot;
    @BindView(R.id.back)
    public View back;
    @BindView(R.id.buttom_three)
    public View buttom_three;
    @BindView(R.id.buttom_four)
    public View buttom_four;
    /**
     * One slot reused as voltage, update, rescan, look or wave; btn2State records which meaning it
     * currently carries.
     */
    @BindView(R.id.cdsSelect_bt)
    public View cdsSelect_bt;

    @BindView(R.id.prev)
    public View prev;
    @BindView(R.id.next)
    public View next;
    @BindView(R.id.comit)
    public View comit;
    @BindView(R.id.battery_status)
    ImageView battery_status;
    @BindView(R.id.im_status)
    public ImageView im_status;
    @BindView(R.id.help)
    public View help;
    /**
     * Created in onStart, acquired with a timeout in onResume and released in onPause if still
     * held.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Null until the first onStart, which is why onResume, onWindowFocusChanged and showDia check
     * it before use.
     */
    protected BasePersenterImpl basePersenter;
    /**
     * This and the other dialogs are rebuilt on every onStart, so nothing a dialog held survives a
     * stop and restart.
     */
    public DialogConnect dialogConnect;
    private DialogScreenShoot dialogScreenShoot;
    private DialogBattery dialogBattery;
    private DialogActive dialogActive;
    private DialogBluetooth dialogBluetooth;
    private DialogOpenSettingPage dialogOpenSettingPage;
    /**
     * Runnables posted here run on the UI thread, whichever thread posts them.
     */
    public Handler h = new Handler(Looper.getMainLooper());
    /**
     * Gates the click sounds in the hook installed by regOnclickLisener: true from onResume, false
     * from onPause.
     */
    public boolean onClickflag = true;
    /**
     * Assigned only in getScreenShotPower; onActivityResult relies on it having been set before
     * the capture request returned.
     */
    private MediaProjectionManager mediaProjectionManager;
    /**
     * Holds one of VOLTAGE, WAVE, UPDATE, RESCAN or LOOK once a show method has run; 0 until then.
     */
    int btn2State = 0;

    /**
     * Finds the menu container by id and fills its child img and name views; a missing container
     * is ignored, but a container without those children would throw. The overloads differ only in
     * how the label text is supplied.
     */
    public void setMenuInfo(int menuid, int imgresource, int nameRes) {
        View myview = findViewById(menuid);
        if (myview == null) return;
        ImageView leftImageView = myview.findViewById(R.id.img);
        TextView leftTextView = myview.findViewById(R.id.name);
        leftImageView.setImageResource(imgresource);
        leftTextView.setText(getString(nameRes));
    }

    public void setMenuInfo(int menuid, int imgresource, String name) {
        View myview = findViewById(menuid);
        if (myview == null) return;
        ImageView leftImageView = myview.findViewById(R.id.img);
        TextView leftTextView = myview.findViewById(R.id.name);
        leftImageView.setImageResource(imgresource);
        leftTextView.setText(name);
    }

    public void setMenuInfo(int menuid, int imgresource, Spanned name) {
        View myview = findViewById(menuid);
        if (myview == null) return;
        ImageView leftImageView = myview.findViewById(R.id.img);
        TextView leftTextView = myview.findViewById(R.id.name);
        leftImageView.setImageResource(imgresource);
        leftTextView.setText(name);
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for every activity built on
     * this class.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 添加Activity到堆栈 */
        LinyingApplication.instance.addActivity(this);
        // Both calls set the same keep-screen-on flag, so the display stays on while this window
        // is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The empty handler replaces the executor's default of throwing
        // RejectedExecutionException, so screenshot taps beyond one running and one queued task
        // are dropped without error.
        clickThread.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            /**
             * @param r        the runnable task requested to be executed
             * @param executor the executor attempting to execute this task
             */
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            }
        });
        // A fixed path string is re-encoded through UTF-8, the platform default charset and
        // GB2312, and each result is printed to standard output; an unsupported charset becomes a
        // RuntimeException that ends onCreate.
        try {
            String s = new String("/storage/emulated/0/reflashData/R729E6B6CAPLCP41.N_P文件编码(MC07.29-60_CP3.3_无PM_无T7_AMT_脉冲阀_250K_CP).bin".getBytes("UTF-8"));
            String s1 = new String(s.getBytes(),"UTF-8");
            String s2 = new String(s1.getBytes("GB2312"), "GB2312");
            System.out.println("测试字符 utf8 ="+s);
            System.out.println("测试字符 unicode ="+s1);
            System.out.println("测试字符 gbk ="+s2);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * The help slot is reused for several labels; Html.fromHtml lets the string resources carry
     * markup, and the separator line is shown along with the button.
     */
    protected void showHelp() {
        help.setVisibility(View.VISIBLE);
        ((TextView) help.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.help)));
        ((ImageView) help.findViewById(R.id.left_img)).setImageResource(R.drawable.helpcenter);
        findViewById(R.id.help_v_line).setVisibility(View.VISIBLE);
    }

    protected void showDiagManage() {
        help.setVisibility(View.VISIBLE);
        ((TextView) help.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.diag_brand)));
        ((ImageView) help.findViewById(R.id.left_img)).setImageResource(R.drawable.helpcenter);
        findViewById(R.id.help_v_line).setVisibility(View.VISIBLE);
    }

    protected void showLocalBrand() {
        help.setVisibility(View.VISIBLE);
        ((TextView) help.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.local_brand)));
        ((ImageView) help.findViewById(R.id.left_img)).setImageResource(R.drawable.helpcenter);
        findViewById(R.id.help_v_line).setVisibility(View.VISIBLE);
    }

    /**
     * This is the only show method that changes the enabled state, so after showDataBase(false) a
     * later showHelp, showDiagManage or showLocalBrand leaves the slot disabled.
     */
    protected void showDataBase(boolean clickable) {
        help.setVisibility(View.VISIBLE);
        help.setEnabled(clickable);
        ((TextView) help.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.data_base)));
        ((ImageView) help.findViewById(R.id.left_img)).setImageResource(R.drawable.help);
        findViewById(R.id.help_v_line).setVisibility(View.VISIBLE);
    }

    /**
     * Each StateListDrawable switches between the normal and the underscored image by the view's
     * enabled state; clickAbleNext(false) and clickAblePre(false) run after the drawable is set,
     * so both buttons start out showing the disabled image.
     */
    public void initView() {
        next.setVisibility(View.VISIBLE);
        ((TextView) next.findViewById(R.id.tv_vertical_2len)).setText(R.string.nextpage);
        ImageView left_img = next.findViewById(R.id.left_img);
        StateListDrawable drawable = new StateListDrawable();
        // 添加其他状态的图片资源
        drawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.next));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.next_));
        left_img.setImageDrawable(drawable);
        clickAbleNext(false);
        prev.setVisibility(View.VISIBLE);
        ((TextView) prev.findViewById(R.id.tv_vertical_2len)).setText(R.string.prepage);
        ImageView imageView = prev.findViewById(R.id.left_img);
        StateListDrawable drawable1 = new StateListDrawable();
        // 添加其他状态的图片资源
        drawable1.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.prev));
        drawable1.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.prev_));
        imageView.setImageDrawable(drawable1);
        clickAblePre(false);
    }

    /**
     * Posting through h makes this callable from worker threads; the label passes through
     * Html.fromHtml, so callers may include markup.
     */
    public void setComitInfo(String info, int imageid) {
        h.post(new Runnable() {
            @Override
            public void run() {
                comit.setVisibility(View.VISIBLE);
                ((TextView) comit.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(info));
                ((ImageView) comit.findViewById(R.id.left_img)).setImageResource(imageid);
            }
        });

    }

    /**
     * Visibility is read on the calling thread before posting, so two quick calls can both post;
     * hiding twice has no further effect.
     */
    public void setComitInvisible() {
        if (comit.getVisibility() != View.INVISIBLE) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    comit.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * The state is recorded first so that click handling elsewhere can ask getIndexTwoBtnState
     * what the shared slot currently means.
     */
    public void showVotage() {
        setIndexTwoBtnState(VOLTAGE);
        cdsSelect_bt.setVisibility(View.VISIBLE);
        ((TextView) cdsSelect_bt.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.voltage)));
        ((ImageView) cdsSelect_bt.findViewById(R.id.left_img)).setImageResource(R.drawable.votage);
        findViewById(R.id.cdsSelect_bt_line).setVisibility(View.VISIBLE);
    }

    public void showUpdate() {
        setIndexTwoBtnState(UPDATE);
        cdsSelect_bt.setVisibility(View.VISIBLE);
        ((TextView) cdsSelect_bt.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.update)));
        ((ImageView) cdsSelect_bt.findViewById(R.id.left_img)).setImageResource(R.drawable.update);
        findViewById(R.id.cdsSelect_bt_line).setVisibility(View.VISIBLE);
    }

    /**
     * Logging with a new Throwable records the caller's stack trace; btn2State is left unchanged,
     * so getIndexTwoBtnState still reports the last meaning shown.
     */
    public void hideVotage() {
        Log.v("BaseActivity", "hideVotage", new Throwable());
        cdsSelect_bt.setVisibility(View.INVISIBLE);
        findViewById(R.id.cdsSelect_bt_line).setVisibility(View.INVISIBLE);
    }

    /**
     * Values stored in btn2State to tell apart the uses of the shared cdsSelect_bt slot.
     */
    public static final int VOLTAGE = 3;
    public static final int WAVE = 2;
    public static final int UPDATE = 5;
    public static final int RESCAN = 4;
    public static final int LOOK = 1;

    public void showReScan() {
        setIndexTwoBtnState(RESCAN);
        cdsSelect_bt.setVisibility(View.VISIBLE);
        ((TextView) cdsSelect_bt.findViewById(R.id.tv_vertical_2len)).setText(R.string.rescan);
        ((ImageView) cdsSelect_bt.findViewById(R.id.left_img)).setImageResource(R.drawable.rescan);
        findViewById(R.id.cdsSelect_bt_line).setVisibility(View.VISIBLE);
    }

    /**
     * Only LOOK and VOLTAGE change anything here, and both show the same icon and "see" label;
     * VOLTAGE differs only in the state it records, and any other key leaves the slot untouched.
     */
    public void showLook(int keyindex) {
        if (keyindex == LOOK) {
            setIndexTwoBtnState(LOOK);
            ((ImageView) cdsSelect_bt.findViewById(R.id.left_img)).setImageResource(R.drawable.slect);
            ((TextView) cdsSelect_bt.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.see)));
            cdsSelect_bt.setVisibility(View.VISIBLE);
            findViewById(R.id.cdsSelect_bt_line).setVisibility(View.VISIBLE);
        } else if (keyindex == VOLTAGE) {
            setIndexTwoBtnState(VOLTAGE);
            ((ImageView) cdsSelect_bt.findViewById(R.id.left_img)).setImageResource(R.drawable.slect);
            ((TextView) cdsSelect_bt.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.see)));
            cdsSelect_bt.setVisibility(View.VISIBLE);
            findViewById(R.id.cdsSelect_bt_line).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Any exception while filling the slot, such as a missing child view, is printed and the slot
     * stays as it was.
     */
    public void showMultLineView() {
        try {
            ((ImageView) buttom_four.findViewById(R.id.left_img)).setImageResource(R.drawable.lookmore);
            ((TextView) buttom_four.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.viewmultiline)));
            buttom_four.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getIndexTwoBtnState() {
        return btn2State;
    }

    public void setIndexTwoBtnState(int btn2State) {
        this.btn2State = btn2State;
    }

    public void showWave() {
        setIndexTwoBtnState(WAVE);
        ((ImageView) cdsSelect_bt.findViewById(R.id.left_img)).setImageResource(R.drawable.shape);
        ((TextView) cdsSelect_bt.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.wave)));
        cdsSelect_bt.setVisibility(View.VISIBLE);
        findViewById(R.id.cdsSelect_bt_line).setVisibility(View.VISIBLE);
    }

    /**
     * showSave uses the shape icon, while showSaveDataFlow and showStopSaveDataFlow use the save
     * and stop icons, so the three can swap the same slot between a start state and a stop state.
     */
    public void showSave() {
        ((ImageView) buttom_three.findViewById(R.id.left_img)).setImageResource(R.drawable.shape);
        ((TextView) buttom_three.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.save)));
        buttom_three.setVisibility(View.VISIBLE);
        findViewById(R.id.cdsSelect_bt_line).setVisibility(View.VISIBLE);
    }

    public void showSaveDataFlow() {
        ImageView left_img = buttom_three.findViewById(R.id.left_img);
        ((TextView) buttom_three.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.save)));
        left_img.setImageResource(R.drawable.save);
        buttom_three.setVisibility(View.VISIBLE);
        findViewById(R.id.cdsSelect_bt_line).setVisibility(View.VISIBLE);
    }

    public void showStopSaveDataFlow() {
        ImageView left_img = buttom_three.findViewById(R.id.left_img);
        ((TextView) buttom_three.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.stop)));
        left_img.setImageResource(R.drawable.stop);
        buttom_three.setVisibility(View.VISIBLE);
        findViewById(R.id.cdsSelect_bt_line).setVisibility(View.VISIBLE);
    }

    /**
     * Only the button is hidden; the cdsSelect_bt_line separator that the show methods turn on
     * stays visible.
     */
    public void hideThreeButton() {
        buttom_three.setVisibility(View.INVISIBLE);
    }

    public void hideFourButton() {
        buttom_four.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the label and icon change; a tap on back still runs the same finish path in OnClick.
     */
    protected void showExitButton() {
        ((TextView) back.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.exit)));
        ((ImageView) back.findViewById(R.id.left_img)).setImageResource(R.drawable.exit);
    }

    protected void showBackButton() {
        ((TextView) back.findViewById(R.id.tv_vertical_2len)).setText(Html.fromHtml(getString(R.string.back)));
        ((ImageView) back.findViewById(R.id.left_img)).setImageResource(R.drawable.back);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Bluetooth callback below calls basePersenter, which is assigned later in this
        // method; the callback fires only after pairing, by which time the field is set.
        dialogConnect = new DialogConnect(this, getString(R.string.vci_connecting));
        dialogScreenShoot = new DialogScreenShoot(this, getString(R.string.screen_shot));
        dialogBattery = new DialogBattery(this, null);
        dialogBluetooth = new DialogBluetooth(this, new DiscoveryCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {

            }

            @Override
            public void onDevicePaired(BluetoothDevice device) {
                // The paired device's name and address are stored globally before the connection
                // request, so other code can read which device is in use.
                if (device != null) {
                    ActiveObject.getInstance().setVciTemp(device.getName());
                    ActiveObject.getInstance().setVciAddress(device.getAddress());
                    basePersenter.connectDevices(device.getName(), device.getAddress());
                }
            }

            @Override
            public void onDeviceUnpaired(BluetoothDevice device) {
                ToastUtil.show(getString(R.string.comm_bluetooth_reconnect));
            }

            @Override
            public void onDiscoveryStarted() {

            }

            @Override
            public void onDiscoveryFinished() {

            }

            @Override
            public void onError(String error) {

            }
        });
        // If the wake lock cannot be created, the exception is printed and mWakeLock keeps
        // whatever value it had before.
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "My Tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The activity is passed as both context and view, so the presenter reports back through
        // the interface methods of this class; regOnclickLisener then installs the click hook.
        basePersenter = new BasePersenterImpl(this, this);
        basePersenter.registerViewRefresh();
        regOnclickLisener();
    }

    /**
     * Returns true when the device is connected neither over USB nor over Bluetooth: UsbConn or
     * BluetoothConn gives false, any other status gives true.
     */
    protected boolean checkDeviceStatu() {
        if (ConnDevices.instance(this).getDeviceStatus() != DeviceStatus.UsbConn && ConnDevices.instance(this).getDeviceStatus() != DeviceStatus.BluetoothConn) {
            return true;
        }
        return false;
    }


    /**
     * Every launch through this activity is checked first; an intent with no matching activity is
     * logged instead of throwing ActivityNotFoundException, and successful launches use a fade
     * transition.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent.resolveActivity(getPackageManager()) != null) {
            super.startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            MGLog.i("No Intent available to handle action");
        }
    }

    /**
     * On denial each refused permission is logged, and the request repeats until it is granted or
     * until any refused permission has been marked never-ask-again, at which point it stops
     * quietly.
     */
    public void requestPermission(final Action granted, final String... permissions) {
        AndPermission.with(this)
                .permission(permissions)
                .rationale(new DefaultRationale())
                .onGranted(granted)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> deniedPermissions) {
                        for (String permission :
                                deniedPermissions) {
                            MGLog.i("permission grant_faild:" + permission);
                        }
                        MGLog.i(getString(R.string.log_act_base_grant_faild));
                        if (!AndPermission.hasAlwaysDeniedPermission(BaseActivity.this, deniedPermissions)) {
                            BaseActivity.this.requestPermission(granted, permissions);
                        }
                    }
                }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 30*60*1000 = 1,800,000 ms, so the lock drops by itself after thirty minutes if onPause
        // has not released it first.
        mWakeLock.acquire(30*60*1000);
        if (basePersenter != null) {
            updateSystemUiVisibility();
        }
        onClickflag = true;
        // Bluetooth is checked only when USB is not connected; the returned values are discarded,
        // so any effect of these calls happens inside the connection singleton.
        if (!ConnDevices.instance(this).isUsbConnected()) {
            ConnDevices.instance(this).isBlueConnected();
        }
    }


    /**
     * The hook wraps the click listeners of this activity's views, playing sound 1 for home, 2 for
     * screenshot and 3 for any other view; it does nothing while onClickflag is false, between
     * onPause and onResume.
     */
    public void regOnclickLisener() {
        ListenerManager.Builer manager = new ListenerManager.Builer();
        manager.buildOnClickListener(new HookListenerContract.OnClickListener() {
            @Override
            public void doInListener(View view) {
                if (!onClickflag) return;
                switch (view.getId()) {
                    case R.id.screen_home:
                        LinyingApplication.instance().playButtonVoice(1);
                        break;
                    case R.id.screen_shot:
                        LinyingApplication.instance().playButtonVoice(2);
                        break;
                    default:
                        LinyingApplication.instance().playButtonVoice(3);
                        break;
                }
            }
        });
        HookCore.getInstance().startHook(this, ListenerManager.create(manager));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checking isHeld avoids releasing a lock whose timeout has already run out.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        onClickflag = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The sound plays after super, which may already have finished the activity.
        LinyingApplication.instance().playButtonVoice(3);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LinyingApplication.instance.removeActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Only one activation dialog is kept: a previous one that is still showing is dismissed before
     * its replacement is created, and the new dialog is returned so the caller can dismiss it.
     */
    @Override
    public Dialog showActiveDialog(String pText) {
        if (dialogActive != null && dialogActive.isShowing()) {
            dialogActive.dismiss();
        }
        dialogActive = new DialogActive(this, pText);
        dialogActive.show();
        return dialogActive;
    }

    @Override
    public Dialog showActiveDialog(String pText, Integer statu) {
        if (dialogActive != null && dialogActive.isShowing()) {
            dialogActive.dismiss();
        }
        dialogActive = new DialogActive(this, pText, statu);
        dialogActive.show();
        return dialogActive;
    }

    /**
     * The container and both children are toggled together so that the StateListDrawable set in
     * initView and the label both follow the state.
     */
    protected void clickAbleNext(boolean clickAble) {
        next.setEnabled(clickAble);
        next.findViewById(R.id.left_img).setEnabled(clickAble);
        next.findViewById(R.id.tv_vertical_2len).setEnabled(clickAble);
    }

    protected void clickAblePre(boolean clickAble) {
        Log.v("BaseActivity", "clickAblePre " + clickAble);
        prev.setEnabled(clickAble);
        prev.findViewById(R.id.left_img).setEnabled(clickAble);
        prev.findViewById(R.id.tv_vertical_2len).setEnabled(clickAble);
    }

    /**
     * Tolerates layouts that lack the update layout by doing nothing when it is null.
     */
    public void setUpdateLayout(boolean active) {
        if (layoutUpdate != null) {
            if (active) {
                layoutUpdate.setVisibility(View.VISIBLE);
            } else {
                layoutUpdate.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void hideHelp() {
        help.setVisibility(View.INVISIBLE);
        findViewById(R.id.help_v_line).setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the help slot and its separator without changing the label or icon left by an earlier
     * call.
     */
    public void showVolLook() {
        help.setVisibility(View.VISIBLE);
        findViewById(R.id.help_v_line).setVisibility(View.VISIBLE);
    }

    /**
     * ButterKnife routes clicks on these ids here, alongside the sound hook installed in
     * regOnclickLisener.
     */
    @OnClick({R.id.back, R.id.screen_home, R.id.screen_shot, R.id.im_status, R.id.battery_status, R.id.help})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.battery_status:
                dialogBattery.show();
                break;
            case R.id.screen_shot:
                // Capture runs off the UI thread on the one-worker executor; while one capture
                // runs and one waits, further taps are dropped.
                clickThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShot.init().captureScreenshot(BaseActivity.this);
                    }
                });
                break;
            case R.id.screen_home:
                // Comparing simple class names means any activity whose class is named
                // MainActivity counts as already home, and nothing happens.
                if (this.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
                    return;
                }
                // Other activities are closed first, then the purge, the six-byte frame and the
                // readFrame(100) run in that order on the connection's IO queue rather than on the
                // UI thread.
                LinyingApplication.instance().finishActivityOutOfMain(this);
                ConnDevices conn = ConnDevices.instance(this);
                conn.runIOTaskQuene(new Runnable() {
                    @Override
                    public void run() {
                        conn.purge();
                        conn.sendData(new byte[]{(byte) 0xA5, (byte) 0xA5, (byte) 0x00, (byte) 0x01, (byte) 0xD1, (byte) 0x55}, 6);
                        conn.readFrame(100);
                    }
                });
                break;
            case R.id.back:
                // When leaving the AiDiagnosis screen, the application's service is stopped before
                // the activity finishes.
                if (this.getClass().getSimpleName().equals(AiDiagnosis.class.getSimpleName())) {
                    LinyingApplication.instance.killService();
                }
                finish();
                break;
            case R.id.help:
                new DialogHelp(BaseActivity.this).show();
                break;
            case R.id.im_status:
                // Tapping the status icon while connected opens the Bluetooth dialog; otherwise a
                // connection is requested with an empty name and address.
                if (ConnDevices.instance(this).isConnected()) {
                    showBluetoothDia();
                } else {
                    basePersenter.connectDevices("", "");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Each button is checked separately, and its separator line is hidden along with it.
     */
    @Override
    public void hidePrevNextBt() {
        if (prev != null) {
            prev.setVisibility(View.INVISIBLE);
            findViewById(R.id.prev_line).setVisibility(View.INVISIBLE);
        }
        if (next != null) {
            next.setVisibility(View.INVISIBLE);
            findViewById(R.id.next_line).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTitle(String s) {
        // Defaults the color to the title_color resource.
        setTitle(s, getResources().getColor(R.color.title_color));
    }

    /**
     * Returns an empty string rather than null when there is no title view or its text is empty.
     */
    public String getMyTitle() {
        if (titleName != null) {
            CharSequence txt = titleName.getText();
            if (!TextUtils.isEmpty(txt)) {
                return txt.toString();
            }
        }
        return "";
    }

    @Override
    public void setTitle(String s, int textcolor) {
        Log.v("OBVEFEN1018", titleName + " setTitle " + s + " ");
        if (titleName != null) {
            titleName.setText(s);
            titleName.setTextColor(textcolor);
        }
    }

    /**
     * Called from onResume and on every focus change so that immersive mode is applied again after
     * the window regains focus.
     */
    protected void updateSystemUiVisibility() {
        basePersenter.enableImmersiveMode();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (basePersenter != null) {
            updateSystemUiVisibility();
        }
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void initData() {

    }

    @Override
    public void reflashVci() {

    }

    /**
     * Dialogs are shown through the presenter; before the first onStart nothing is shown.
     */
    @Override
    public void showDia(Dialog diaVersion) {
        if (basePersenter != null) {
            basePersenter.showDia(diaVersion);
        }
    }

    /**
     * The title and the brand view share the same place, so each method shows one and hides the
     * other.
     */
    protected void hideBrand() {
        findViewById(R.id.title_name).setVisibility(View.VISIBLE);
        findViewById(R.id.brand).setVisibility(View.INVISIBLE);
    }

    protected void showBrand() {
        findViewById(R.id.title_name).setVisibility(View.INVISIBLE);
        findViewById(R.id.brand).setVisibility(View.VISIBLE);
    }

    /**
     * The title is hidden only while its text equals the network-failure string; any other title
     * stays visible.
     */
    @Override
    public void setTitleHide() {
        if (titleName != null) {
            if (titleName.getText().equals(getString(R.string.network_faild))) {
                titleName.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setBatteryImage(Integer batteryImage) {
        // A null resource id leaves the current icon unchanged.
        if (null != batteryImage) {
            if (battery_status != null) {
                battery_status.setImageResource(batteryImage);
            }
        }
    }

    @Override
    public void setBatteryObject(Battery battery) {
        // A missing dialog is created with the data and then given the same data again through
        // setData.
        if (dialogBattery == null) {
            dialogBattery = new DialogBattery(this, battery);
        }
        dialogBattery.setData(battery);
    }

    /**
     * Status is a drawable resource id; switching to the UI thread lets the presenter call this
     * from any thread.
     */
    @Override
    public void setConnectionStatus(final Integer status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (im_status != null) {
                    im_status.setImageResource(status);
                }
            }
        });
    }

    @Override
    public void bluetoothSettingPageHide() {
        if (null != dialogOpenSettingPage) {
            dialogOpenSettingPage.dismiss();
        }
    }


    /**
     * The show listener removes itself the first time it runs; if the connection is already up
     * when the dialog appears, it is dismissed at once.
     */
    @Override
    public void dialogConnectShow() {
        Log.v("BaseActivity", "dialogConnectShow ");
        if (dialogConnect != null) {
            dialogConnect.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialogConnect.setOnShowListener(null);
                    if (ConnDevices.instance(BaseActivity.this.getApplicationContext()).isConnected()) {
                        dialogInterface.dismiss();
                    }
                }
            });
            showDia(dialogConnect);
        }
    }

    /**
     * The dialog is dismissed now and again 4000 ms later, which also closes a show that lands
     * after this call.
     */
    @Override
    public void dialogConnectHide() {
        Log.v("BaseActivity", "dialogConnectHide " + dialogConnect.isShowing());
        if (dialogConnect != null) {
            dialogConnect.dismiss();
        }
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogConnect.dismiss();
            }
        }, 4000);
    }

    @Override
    public void showCaptureDia() {
        showDia(dialogScreenShoot);
    }

    /**
     * isShowing is checked on the calling thread and the show is then posted to the UI thread, so
     * two quick calls can both queue a show.
     */
    @Override
    public void showBluetoothDia() {
        if (!dialogBluetooth.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDia(dialogBluetooth);
                }
            });
        }
    }

    /**
     * The data travels as a bundle under "ble" plus a boolean "loadso", and the launch goes
     * through the application, so the resolve check and fade in startActivity here do not apply.
     */
    public void jump2DataesShowActivity(String command, String selectName, String savePath, boolean loadSo) {
        //Start the activity that displays the received data
        Bundle bundle = new Bundle();
        bundle.putString("command", command);
        bundle.putString("selectName", selectName);
        bundle.putString("filePath", savePath);
        Intent intent = new Intent();
        intent.putExtra("ble", bundle);
        intent.putExtra("loadso", loadSo);
        LinyingApplication.instance().startDataesShowActivity(intent);
    }

    public BasePersenterInfo getBasePersoner() {
        return basePersenter;
    }

    /**
     * Only the screen-capture request is handled here, and a null result intent, for example when
     * the consent screen is cancelled, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (data != null) {
                // The intent returned by the capture-consent screen is the only input checked
                // here; the result code is taken as RESULT_OK.
                Bitmap b = screenShot(mediaProjectionManager.getMediaProjection(RESULT_OK, data));
                ScreenShot.init().saveScreenshotToPicturesFolder(this, b);
                showCaptureDia();
            }
        }
    }

    /**
     * Request code that links getScreenShotPower to onActivityResult.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 10001;

    /**
     * Mirrors the default display into a virtual display of the same size whose frames go to the
     * ImageReader, then waits one second on the calling thread so a frame can arrive; if none has
     * arrived, acquireLatestImage returns null and the method returns null.
     */
    public Bitmap screenShot(MediaProjection mediaProjection) {
        //获得系统的分辨率
        WindowManager winSvr = getWindowManager();
        int displayWidth = winSvr.getDefaultDisplay().getWidth();
        int displayHeight = winSvr.getDefaultDisplay().getHeight();
        Objects.requireNonNull(mediaProjection);
        //定义一个ImageReader
        ImageReader mImageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 60);
        VirtualDisplay virtualDisplay = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //虚拟一个屏幕
            virtualDisplay = mediaProjection.createVirtualDisplay("screen", displayWidth, displayHeight,
                    1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);
        }
        SystemClock.sleep(1000);
        //从ImageReader中获取Image
        Image image = mImageReader.acquireLatestImage();
        //得到Bitmap图像
        virtualDisplay.release();
        return image2Bitmap(image);
    }

    /**
     * The bitmap is widened to cover the row padding so that copyPixelsFromBuffer receives exactly
     * one bitmap row per buffer row; for example width 1080, pixelStride 4 and rowStride 4352 give
     * rowPadding 32 and a bitmap 1088 pixels wide, with the extra columns on the right edge.
     */
    public static Bitmap image2Bitmap(Image image) {
        if (image == null) {
            System.out.println("image 为空");
            return null;
        }

        int width = image.getWidth();
        int height = image.getHeight();

        final Image.Plane[] planes = image.getPlanes();

        final ByteBuffer buffer = planes[0].getBuffer();

        //每个像素的间距
        int pixelStride = planes[0].getPixelStride();

        //总的间距
        int rowStride = planes[0].getRowStride();
        int rowPadding = rowStride - pixelStride * width;

        Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);

        bmp.copyPixelsFromBuffer(buffer);
        // The image goes back to the reader once its pixels are copied.
        image.close();

        return bmp;
    }


    /**
     * Opens the system consent screen only on API 23 and later; the answer arrives in
     * onActivityResult under REQUEST_MEDIA_PROJECTION.
     */
    private void getScreenShotPower() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            //启动录制屏幕的服务
            if (mediaProjectionManager != null) {
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
            }
        }
    }

    /**
     * One core and one maximum thread with a queue of one, so at most two tasks exist at a time
     * and the rest are handed to the rejection handler set in onCreate; the field is initialised
     * before onCreate runs.
     */
    ThreadPoolExecutor clickThread = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(1));

    /**
     * Copies the file into the uploadfile directory under the app's files directory and appends a
     * {name, serverpath} entry to the JSON array stored under the preference key, which
     * tryUploadReflashFile later drains. Saving the same name twice overwrites the copy but leaves
     * two queue entries; JSON and IO errors are rethrown as RuntimeException.
     */
    protected void saveFile2Upload(File originfile, String serverPath) {
        SharedPreferencesHelper sha = SharedPreferencesHelper.getSpp();
        String uploadQueue = sha.getValue("uploadfile_on_network_ok");
        try {
            File file = new File(new StringBuffer().append(getFilesDir().getAbsolutePath()).append("/uploadfile/").append(originfile.getName()).toString());
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileChannel in = new FileInputStream(originfile).getChannel();//得到对应的文件通道
            FileChannel out = new FileOutputStream(file).getChannel();//得到对应的文件通道
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
            in.close();
            out.close();
            JSONArray jsonArray = null;
            // A missing or empty stored value starts a new array; a non-empty value that is not a
            // JSON array throws JSONException.
            if (TextUtils.isEmpty(uploadQueue)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(uploadQueue);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", originfile.getName());
            jsonObject.put("serverpath", serverPath);
            jsonArray.put(jsonObject);
            sha.putValue("uploadfile_on_network_ok", jsonArray.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Does nothing without a network connection; otherwise it uploads each queued file
     * synchronously, so it blocks the calling thread until every entry has been tried.
     */
    protected void tryUploadReflashFile(String vciSn) {
        if (NetUtils.isConnected(this)) {
            SharedPreferencesHelper sha = SharedPreferencesHelper.getSpp();
            String uploadQueue = sha.getValue("uploadfile_on_network_ok", "[]");
            try {
                JSONArray jsonArray = new JSONArray(uploadQueue);
                // For example, with entries [A missing, B succeeds, C fails]: A is removed at i=0,
                // i returns to 0, B uploads and is removed, i returns to 0, C fails and stays, so
                // the stored queue becomes [C].
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = jsonObject.optString("name");
                    String serverPath = jsonObject.optString("serverpath");
                    File file = new File(new StringBuffer().append(getFilesDir().getAbsolutePath()).append("/uploadfile/").append(fileName).toString());
                    if (file.exists()) {
                        String fileMD5 = FileUtils.getFileMd5(file);
                        // 创建 RequestBody，用于封装构建RequestBody
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        // MultipartBody.Part 的 partName 为 file
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        RequestBody vciSnBody = RequestBody.create(MediaType.parse("text/plain"), vciSn);
                        RequestBody serverPathBody = RequestBody.create(MediaType.parse("text/plain"), serverPath);
                        RequestBody fileMD5Body = RequestBody.create(MediaType.parse("text/plain"), fileMD5);
                        // The multipart request carries the file plus the server path, the file's
                        // MD5 and the VCI serial number as plain-text parts.
                        Call<ReqResponse<Object>> call = HttpMethods.getServerApi().reqUploadFlashFile(serverPathBody, body, fileMD5Body, vciSnBody);
                        try {
                            Response<ReqResponse<Object>> response = call.execute();
                            if (response.isSuccessful()) {
                                // Only a reply code of 1 deletes the local copy and the entry; any
                                // other code, a non-successful HTTP status or an IOException keeps
                                // both for the next attempt.
                                if (response.body().getCode() == 1) {
                                    file.delete();
                                    jsonArray.remove(i);
                                    // the next entry has moved to index i
                                    i--;
                                    Log.v("NeedSupport", "up load finish " + fileMD5 + "  " + response.body().getMessage());
                                } else Log.v("NeedSupport", "up load fail " + response.body());
                            }
                        } catch (IOException e) {
                        }
                    } else {
                        // An entry whose copied file no longer exists cannot be uploaded and is
                        // dropped from the queue.
                        jsonArray.remove(i);
                        // the next entry has moved to index i
                        i--;
                    }
                }
                // The queue is written back, "[]" once every entry has left it.
                sha.putValue("uploadfile_on_network_ok", jsonArray.toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

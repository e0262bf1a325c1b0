/*
 * Reads pin voltages from a connected device and shows them in sixteen text views. startCheckVol
 * runs from onResume and from the select button. It resets the views and hands a BluetoothSend
 * task to the ConnDevices instance. That task walks the pins, writes a request per pin, reads each
 * reply and passes it to handlerByte. handlerByte hex-encodes the reply and posts it, tagged with
 * the static pin number num, to a VolHandler on the main looper, which fills the matching view
 * through setVol and setVoltage. The flags isStop, isComplete and isClose are shared between the
 * UI thread and the task, and they let onStop and the back button end a scan and tear it down.
 */
package com.obvefen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hoho.android.usbserial.util.HexDump;
import com.briravo.utils.ToastUtil;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.app.utils.threadproxy.ThreadPoolProxy;
import com.obvefen.app.utils.threadproxy.ThreadPoolProxyFactory;
import com.obvefen.gui.BluetoothCom;
import com.obvefen.gui.ConnDevices;

public class VoltageActivity extends BaseActivity {


    /**
     * There is one view per pin number; setVolGone and setVol never touch the views for pins 4 and
     * 5.
     */
    private TextView tvVoltage1;
    private TextView tvVoltage2;
    private TextView tvVoltage3;
    private TextView tvVoltage4;
    private TextView tvVoltage5;
    private TextView tvVoltage6;
    private TextView tvVoltage7;
    private TextView tvVoltage8;
    private TextView tvVoltage9;
    private TextView tvVoltage10;
    private TextView tvVoltage11;
    private TextView tvVoltage12;
    private TextView tvVoltage13;
    private TextView tvVoltage14;
    private TextView tvVoltage15;
    private TextView tvVoltage16;
    /**
     * ButterKnife.bind in onCreate assigns this field; a tap on it starts a new scan once the
     * previous one has completed.
     */
    @BindView(R.id.cdsSelect_bt)
    public View cdsSelect_bt;
    /**
     * BluetoothSend sets this false when it starts and true at every break out of its loop; it is
     * also false before any scan has run.
     */
    private boolean isComplete;
    /**
     * A new pool is created on each startCheckVol, and shutdownThreadAndHandler stops it and
     * removes bluetoothSend from it.
     */
    private ThreadPoolProxy normalThreadPoolProxy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage);
        LogUtils.isDebug = true;
        findViews();
        // bind must come before cdsSelect_bt is used below, because bind is what assigns that
        // field; with the order reversed, setOnClickListener would throw a NullPointerException.
        ButterKnife.bind(this);
        showLook(3);
        findViewById(R.id.layout_bottom).findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a scan runs; the button only leaves once isStop is true,
                // after a scan has ended or been stopped.
                if (!isStop) return;
                stopCheckVol();
                finish();
            }
        });
        cdsSelect_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the flag is false a toast is shown instead of starting a second,
                // overlapping scan.
                if (isComplete)
                    startCheckVol();
                else
                    ToastUtil.show("电压正在检测中,请稍后重试");
            }
        });


    }

    /**
     * Fetched in startCheckVol; BluetoothSend and BluetoothReciver use it to purge, send and read.
     */
    private ConnDevices instance;
    /**
     * True from startCheckVol until the first shutdownThreadAndHandler, so teardown runs once per
     * scan.
     */
    private boolean isClose;
    private BluetoothSend bluetoothSend;

    /**
     * Setting isStop first makes the running BluetoothSend break at its next check. The rest only
     * runs while isClose is true, so a second call (onStop after the back button) does nothing
     * more. Removing the handler's messages drops readings not yet shown; if a reply arrives
     * later, handlerByte builds a new VolHandler.
     */
    public void shutdownThreadAndHandler() {
        isStop = true;
        if (isClose) {
            if (normalThreadPoolProxy != null) {
                normalThreadPoolProxy.stopNow();
                normalThreadPoolProxy.remove(bluetoothSend);
                bluetoothSend = null;
            }


            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            isClose = false;
        }
    }

    public void setVoltage(TextView tvVoltage, String data) {
        // Characters 10–13 of the hex string are the sixth and seventh bytes of the frame: the
        // integer part, then the hundredths. A string shorter than 14 characters throws
        // StringIndexOutOfBoundsException.
        int intinfo = Integer.parseInt(data.substring(10, 12), 16);
        int deciml = Integer.parseInt(data.substring(12, 14), 16);
        tvVoltage.setVisibility(View.VISIBLE);
        // Examples: 0x00 and 0x32 give 0 and 50, shown as "0"; 0x0C and 0x05 give "12.05" through
        // the zero-padding branch; 0x0C and 0x2D give "12.45".
        if (intinfo == 0 && deciml <= 80) {
            tvVoltage.setText(intinfo + "");
        } else {
            if (deciml < 10) {
                tvVoltage.setText(intinfo + ".0" + deciml + "");
            } else {
                tvVoltage.setText(intinfo + "." + deciml + "");
            }
        }
        Log.i("TAG", "handleMessage: " + deciml);
    }

    /**
     * ButterKnife attaches this handler to the view with id setting when bind runs; that view
     * opens SettingActivity.
     */
    @OnClick({R.id.setting})
    public void onClick(final View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.setting:
                startActivity(intent.setClass(this, SettingActivity.class));
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new scan, to pair with onStop, which stops it.
        startCheckVol();

    }

    /**
     * Created for each scan and cleared on shutdown; handlerByte reads it from the scan task.
     */
    private Handler handler = null;
    /**
     * BluetoothSend polls this between steps; it stays false from startCheckVol until shutdown or
     * the end of the loop.
     */
    private boolean isStop = false;

    private void startCheckVol() {
        // Old readings are hidden first, so only pins that answer in this scan become visible
        // again through setVoltage.
        setVolGone();
        handler = new VolHandler(this);
        num = 1;
        isStop = false;
        isClose = true;
        instance = ConnDevices.instance(this);
        normalThreadPoolProxy = ThreadPoolProxyFactory.createNormalThreadPoolProxy();
        bluetoothSend = new BluetoothSend();
        // The task goes to ConnDevices.runIOTaskQuene; normalThreadPoolProxy is only used at
        // shutdown, to stop the pool and remove the task.
        instance.runIOTaskQuene(bluetoothSend);
    }

    private void findViews() {
        tvVoltage1 = this.findViewById(R.id.tv_voltage1);
        tvVoltage2 = this.findViewById(R.id.tv_voltage2);
        tvVoltage3 = this.findViewById(R.id.tv_voltage3);
        tvVoltage4 = this.findViewById(R.id.tv_voltage4);
        tvVoltage5 = this.findViewById(R.id.tv_voltage5);
        tvVoltage6 = this.findViewById(R.id.tv_voltage6);
        tvVoltage7 = this.findViewById(R.id.tv_voltage7);
        tvVoltage8 = this.findViewById(R.id.tv_voltage8);
        tvVoltage9 = this.findViewById(R.id.tv_voltage9);
        tvVoltage10 = this.findViewById(R.id.tv_voltage10);
        tvVoltage11 = this.findViewById(R.id.tv_voltage11);
        tvVoltage12 = this.findViewById(R.id.tv_voltage12);
        tvVoltage13 = this.findViewById(R.id.tv_voltage13);
        tvVoltage14 = this.findViewById(R.id.tv_voltage14);
        tvVoltage15 = this.findViewById(R.id.tv_voltage15);
        tvVoltage16 = this.findViewById(R.id.tv_voltage16);
    }

    /**
     * Pin numbers 1–15, indexed by the loop counter in BluetoothSend; pin 16 has no entry here and
     * is handled as the final step.
     */
    private byte[] pinnums = new byte[]{(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) 11, (byte) 12, (byte) 13, (byte) 14, (byte) 15};


    /**
     * Pins 4 and 5 are left out here, as in setVol, because the scan skips them.
     */
    private void setVolGone() {
        tvVoltage1.setVisibility(View.INVISIBLE);
        tvVoltage2.setVisibility(View.INVISIBLE);
        tvVoltage3.setVisibility(View.INVISIBLE);
        tvVoltage6.setVisibility(View.INVISIBLE);
        tvVoltage7.setVisibility(View.INVISIBLE);
        tvVoltage8.setVisibility(View.INVISIBLE);
        tvVoltage9.setVisibility(View.INVISIBLE);
        tvVoltage10.setVisibility(View.INVISIBLE);
        tvVoltage11.setVisibility(View.INVISIBLE);
        tvVoltage12.setVisibility(View.INVISIBLE);
        tvVoltage13.setVisibility(View.INVISIBLE);
        tvVoltage14.setVisibility(View.INVISIBLE);
        tvVoltage15.setVisibility(View.INVISIBLE);
        tvVoltage16.setVisibility(View.INVISIBLE);

    }

    /**
     * Numbers without a case (4, 5, or anything outside 1–16) leave every view unchanged.
     */
    public void setVol(int pin, String hex) {
        switch (pin) {
            case 1:
                setVoltage(tvVoltage1, hex);
                break;
            case 2:
                setVoltage(tvVoltage2, hex);
                break;
            case 3:
                setVoltage(tvVoltage3, hex);
                break;
            case 6:
                setVoltage(tvVoltage6, hex);
                break;
            case 7:
                setVoltage(tvVoltage7, hex);
                break;
            case 8:
                setVoltage(tvVoltage8, hex);
                break;
            case 9:
                setVoltage(tvVoltage9, hex);
                break;
            case 10:
                setVoltage(tvVoltage10, hex);
                break;
            case 11:
                setVoltage(tvVoltage11, hex);
                break;
            case 12:
                setVoltage(tvVoltage12, hex);
                break;
            case 13:
                setVoltage(tvVoltage13, hex);
                break;
            case 14:
                setVoltage(tvVoltage14, hex);
                break;
            case 15:
                setVoltage(tvVoltage15, hex);
                break;
            case 16:
                setVoltage(tvVoltage16, hex);
                break;
        }
    }

    /**
     * Static, so every instance shares it. BluetoothSend sets it before each request and
     * handlerByte copies it into message.what, so each reply is labelled with the pin set most
     * recently.
     */
    private static int num = 1;

    class BluetoothSend implements Runnable {

        @Override
        public void run() {
            isComplete = false;
            instance.purge();
            // The loop makes 16 passes, i from 0 to pinnums.length: indices 0–14 stand for pins
            // 1–15 and index 15 for pin 16.
            for (int i = 0; i < pinnums.length + 1; i++) {
                Log.i("VOTAGE", "scan " + i);
                if (isStop) {
                    isComplete = true;
                    break;
                }
                // The loop also ends once the activity is finishing or destroyed, so no more
                // requests go out for a closed screen.
                if (isFinishing() || isDestroyed()) {
                    isComplete = true;
                    break;
                }
                // pins 4 and 5 are not measured
                if (i == 3)
                    continue;
                if (i == 4)
                    continue;
                // For example, i = 0 gives num 1 and i = 14 gives num 15; pinnums has no index 15,
                // so pin 16 is set directly.
                if (i != 15) {
                    num = pinnums[i];
                } else {
                    num = 16;
                }
                if (i == 15) {
                    // The pin 16 step sends an empty payload with 6, reads a single reply and ends
                    // the loop.
                    instance.sendData(new byte[]{}, 6);
                    byte[] bytes22 = instance.readFrame(2000);
                    handlerByte(bytes22);
                    isComplete = true;
                    break;
                }
                if (isStop) {
                    isComplete = true;
                    break;
                }
                // Every pin uses the same fixed bytes; only index 5, the pin number from
                // pinnums[i], changes.
                byte[] send = new byte[]{(byte) 0xA5, (byte) 0xA5, 0x00, 0x02, (byte) 0xE6, pinnums[i], (byte) 0x55};

                // Each pin gets two exchanges, the request and then an empty send with 7, and both
                // replies go to handlerByte under the same num.
                instance.sendData(send, 7);

                byte[] bytes = instance.readFrame(2000);
                handlerByte(bytes);

                instance.sendData(new byte[]{}, 7);

                bytes = instance.readFrame(2000);
                handlerByte(bytes);


            }

            // Set here too, so that after a normal finish the back button works.
            isStop = true;
            Log.i("VOTAGE", "stop");
        }
    }

    /**
     * Runs on the scan task. A non-empty reply becomes a Message with what set to num and obj set
     * to the hex string, so that setVol runs on the main looper.
     */
    public void handlerByte(byte[] bytes) {
        // readFrame gives an empty array, never null, when no answer came
        if (bytes != null && bytes.length > 0) {
            String hex = HexDump.toHexString(bytes);
            if (hex.contains("") || hex.contains("")) {
                Message message = Message.obtain();
                message.obj = hex;
                message.what = num;
                // If shutdown has already cleared handler, a new VolHandler is made so the reply
                // still reaches the views.
                if (handler != null) {
                    handler.sendMessage(message);
                } else {
                    handler = new VolHandler(this);
                    handler.sendMessage(message);
                }


            }

        } else {
            Log.i("TAG", "handlerByte: 数据为null");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends any running scan.
        stopCheckVol();
    }

    private void stopCheckVol() {
        shutdownThreadAndHandler();
    }

    /**
     * Bound to the main looper, so setVol updates the views on the UI thread whichever thread
     * sends the message.
     */
    static class VolHandler extends Handler {
        private VoltageActivity voltageActivity;

        public VolHandler(VoltageActivity voltageActivity) {
            super(Looper.getMainLooper());
            this.voltageActivity = voltageActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("TAG", "handleMessage123: " + msg.what);
            // msg.what is the pin number and msg.obj is the hex string built in handlerByte.
            voltageActivity.setVol(msg.what, (String) msg.obj);
        }
    }

    /**
     * Reads through recvData2 with 16. Every chunk passed to the callback, and the array returned
     * at the end, go through handlerByte; a null or empty return is dropped.
     */
    class BluetoothReciver implements Runnable {

        @Override
        public void run() {
            byte[] bytes = instance.recvData2(new BluetoothCom.Callback() {
                @Override
                public void handleRecvData(byte[] bytesData) {
                    handlerByte(bytesData);
                }
            }, 16);

            if (bytes == null || bytes.length == 0) {

                return;
            }
            handlerByte(bytes);

        }
    }
}

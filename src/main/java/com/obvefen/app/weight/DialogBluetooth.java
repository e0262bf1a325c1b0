/*
 * Lets the user choose a VCI over Bluetooth. One devices list feeds the list view, the click
 * handler and the broadcast receiver. It starts with the paired devices BluetoothCom accepts and
 * grows with named devices that a scan finds. onStart registers the receiver, reloads the list and
 * scans; onStop forgets any pending pairing, stops the scan and unregisters, and dismiss also runs
 * onStop. A click either hands a bonded device to the callback at once, or records it in
 * pairingDevice and asks the system to bond, after which the bond-state broadcast completes the
 * choice.
 */
package com.obvefen.app.weight;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvefen.app.R;
import com.obvefen.bluetooth.DiscoveryCallback;
import com.obvefen.gui.BluetoothCom;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备选择. Lists the paired VCI devices and the devices found by a search. Picking a paired
 * device reports it through onDevicePaired and closes; picking an unpaired one pairs it first and
 * reports it once pairing succeeds. Discovery events are passed on to the callback.
 */
public class DialogBluetooth extends BaseDialog {
    private static final String TAG = "DialogBluetooth";
    /**
     * Called without a null check everywhere in this class, so the constructor must receive a
     * non-null callback.
     */
    DiscoveryCallback discoveryCallback;
    /**
     * Kept unique by address through addDevice; its positions are the list view's positions, so a
     * click indexes straight into it.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private DeviceAdapter deviceAdapter;
    private TextView stateText;
    /**
     * Null on hardware without Bluetooth; startDiscovery reports that case and cancelDiscovery
     * skips it.
     */
    private BluetoothAdapter bluetoothAdapter;
    //正在配对的设备
    private BluetoothDevice pairingDevice;
    /**
     * Stops the receiver from being registered twice, or unregistered when it never was, which the
     * platform rejects with an exception.
     */
    private boolean registered = false;

    public DialogBluetooth(Context context, DiscoveryCallback discoveryCallback) {
        super(context);
        this.discoveryCallback = discoveryCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bluetooth);
        setCanceledOnTouchOutside(false);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        stateText = findViewById(R.id.bluetooth_state);
        ListView listView = findViewById(R.id.bluetooth_list);
        deviceAdapter = new DeviceAdapter();
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reads the same list, so the clicked position always names the row's
                // device.
                selectDevice(devices.get(position));
            }
        });
        findViewById(R.id.prompt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rescans without clearing the list, so devices already shown stay and new ones
                // are only added.
                startDiscovery();
            }
        });
        findViewById(R.id.prompt_cal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered before the scan starts so the discovery-started broadcast is received.
        registerReceiver();
        // Reloaded on every start, so bonds made or removed while the dialog was hidden show up,
        // and devices found by an earlier scan are dropped.
        loadPairedDevices();
        startDiscovery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A pairing left unfinished is forgotten, so after a later onStart its bond broadcast is
        // not taken as this dialog's choice.
        pairingDevice = null;
        cancelDiscovery();
        unregisterReceiver();
    }

    /**
     * 已配对的VCI设备
     */
    private void loadPairedDevices() {
        // Empties the whole list, found devices included, before the paired ones are added back.
        devices.clear();
        // A refused permission is only logged and leaves the list empty, so onStart still goes on
        // to scan.
        try {
            List<BluetoothDevice> paired = BluetoothCom.instance(context).getMatchPaireDevices();
            if (paired != null) {
                for (BluetoothDevice device : paired) {
                    addDevice(device);
                }
            }
        } catch (SecurityException e) {
            Log.v(TAG, "loadPairedDevices", e);
        }
        // Runs after both the normal and the refused path, so the view always matches the list.
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Skips null and any address already listed, so a device that is both paired and found, or
     * found twice, appears once; the entry added first is the one kept.
     */
    private void addDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        for (BluetoothDevice d : devices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
    }

    /**
     * Each failure sets the status text and sends a matching reason to onError; success is not
     * reported here but by the discovery-started broadcast.
     */
    private void startDiscovery() {
        if (bluetoothAdapter == null) {
            stateText.setText("设备不支持蓝牙");
            discoveryCallback.onError("设备不支持蓝牙");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            stateText.setText("蓝牙未打开，请先打开蓝牙");
            discoveryCallback.onError("蓝牙未打开");
            return;
        }
        try {
            // A scan already running is cancelled so the new one starts afresh.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            // false means the adapter refused to start the scan.
            if (!bluetoothAdapter.startDiscovery()) {
                stateText.setText("搜索失败");
                discoveryCallback.onError("搜索失败");
            }
        } catch (SecurityException e) {
            stateText.setText("没有蓝牙权限");
            discoveryCallback.onError("没有蓝牙权限");
        }
    }

    /**
     * Does nothing without an adapter or a running scan, and a refused permission is only logged,
     * so onStop and selectDevice go on regardless.
     */
    private void cancelDiscovery() {
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            Log.v(TAG, "cancelDiscovery", e);
        }
    }

    /**
     * Stops the scan first, then branches on bond state: a bonded device ends the choice at once,
     * any other starts pairing, and the result arrives later through ACTION_BOND_STATE_CHANGED.
     */
    private void selectDevice(BluetoothDevice device) {
        cancelDiscovery();
        try {
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                // dismiss runs first, so onStop has already stopped the scan and unregistered the
                // receiver when onDevicePaired runs.
                dismiss();
                discoveryCallback.onDevicePaired(device);
                return;
            }
            // Recorded before createBond so the bond broadcast for this device can be matched to
            // it.
            pairingDevice = device;
            stateText.setText("正在配对 " + deviceName(device));
            // false means pairing could not start; the record is cleared so later bond broadcasts
            // are not matched to it.
            if (!device.createBond()) {
                pairingDevice = null;
                stateText.setText("配对失败");
                discoveryCallback.onError("配对失败");
            }
        } catch (SecurityException e) {
            pairingDevice = null;
            stateText.setText("没有蓝牙权限");
            discoveryCallback.onError("没有蓝牙权限");
        }
    }

    /**
     * Registered without a handler, so it runs on the main thread and may update the views and the
     * list directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                stateText.setText("正在搜索蓝牙设备...");
                discoveryCallback.onDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // While a pairing is pending, the pairing message stays instead of the scan
                // result.
                if (pairingDevice == null) {
                    stateText.setText(devices.isEmpty() ? "没有找到蓝牙设备" : "搜索完成");
                }
                discoveryCallback.onDiscoveryFinished();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices without a readable name are skipped, including those whose name cannot
                // be read for lack of permission.
                if (device != null && !TextUtils.isEmpty(deviceName(device))) {
                    // A device that is already listed is not added again, but the redraw and
                    // onDeviceFound still happen for it.
                    addDevice(device);
                    deviceAdapter.notifyDataSetChanged();
                    discoveryCallback.onDeviceFound(device);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Both extras default to ERROR, which matches no branch below, so such a broadcast
                // changes nothing.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                if (device == null) {
                    return;
                }
                // Matched by address, not by object identity.
                boolean isPairing = pairingDevice != null && pairingDevice.getAddress().equals(device.getAddress());
                // Only the device this dialog asked to pair ends the dialog; other devices
                // reaching BOND_BONDED are ignored.
                if (state == BluetoothDevice.BOND_BONDED && isPairing) {
                    pairingDevice = null;
                    dismiss();
                    discoveryCallback.onDevicePaired(device);
                } else if (state == BluetoothDevice.BOND_NONE) {
                    // Bond removed or refused: a pending pairing of this device fails; otherwise,
                    // if it had been bonded before, the callback learns it was unpaired. The list
                    // is redrawn either way so the paired marker goes away.
                    if (isPairing) {
                        pairingDevice = null;
                        stateText.setText("配对失败");
                        discoveryCallback.onError("配对失败");
                    } else if (prevState == BluetoothDevice.BOND_BONDED) {
                        discoveryCallback.onDeviceUnpaired(device);
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void registerReceiver() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // unregisterReceiver uses the same application context, as it must, because it removes the
        // registration made here.
        Context app = context.getApplicationContext();
        // The three-argument form with an export flag exists from Android 13 (TIRAMISU); older
        // versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    private void unregisterReceiver() {
        if (registered) {
            context.getApplicationContext().unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Returns null when reading the name is refused, and otherwise whatever getName gives, which
     * may also be null; callers test the result with TextUtils.isEmpty.
     */
    private static String deviceName(BluetoothDevice device) {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Reads devices directly, so every change to that list must be followed by
     * notifyDataSetChanged on the main thread, or ListView objects to the changed count.
     */
    class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only this adapter builds rows, always as TextViews, so a recycled view can be cast.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(18);
                // 12 dp converted to pixels: at density 2.0 the padding is 24 px on each side.
                int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding, padding, padding);
            }
            BluetoothDevice device = devices.get(position);
            String name = deviceName(device);
            String bonded;
            try {
                // The bond state is read on every draw, so a redraw picks up pairings that
                // finished meanwhile.
                bonded = device.getBondState() == BluetoothDevice.BOND_BONDED ? "  (已配对)" : "";
            } catch (SecurityException e) {
                bonded = "";
            }
            // The first line is the name, or the address when the name is empty or unreadable; the
            // second line is the address plus the marker. For example, an unnamed bonded device
            // shows its address on both lines, followed by the paired marker.
            textView.setText((TextUtils.isEmpty(name) ? device.getAddress() : name) + "\n" + device.getAddress() + bonded);
            return textView;
        }
    }
}

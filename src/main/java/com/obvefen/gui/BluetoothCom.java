/*
 * Keeps one Bluetooth serial link to a VCI and buffers what arrives. connectAddr starts a thread
 * that opens the RFCOMM socket; on success it publishes socket, device and flags under the
 * object's lock, empties the buffer and starts a ReadThread bound to that socket. That thread
 * appends to receiveQueue under the queue's own lock until the stream ends, the link is closed, or
 * a newer socket replaces it. closing marks a disconnect the app asked for: ReadThread stays
 * silent then, and close reports it instead. Connect and disconnect callbacks may arrive on these
 * worker threads.
 */
package com.obvefen.gui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.obvefen.app.LinyingConfig;
import com.obvefen.bluetooth.BluetoothCallback;
import com.obvefen.bluetooth.DeviceCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙串口(SPP)连接下位机. Singleton around one RFCOMM socket to a paired VCI (the VCI is paired
 * under its serial number). A read thread queues everything that arrives; recvData takes from that
 * queue without waiting. Link events go to the DeviceCallback, adapter state changes to the
 * BluetoothCallback.
 */
public class BluetoothCom {

    private static final String TAG = "BluetoothCom";
    /** Serial Port Profile */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Created by the first instance call; later calls ignore the context they pass.
     */
    private static BluetoothCom bluetoothCom;

    protected Context context;
    protected DeviceCallback deviceCallback;
    private BluetoothCallback bluetoothCallback;
    /**
     * volatile because the connect thread writes it while other threads read it without the lock;
     * it is not cleared on close, so isConnected also checks connected.
     */
    private volatile BluetoothSocket socket;
    private BluetoothDevice device;
    private volatile boolean connected;
    /**
     * Set by breakOffConnect and reset by each successful connect; ReadThread reads it to tell a
     * requested close from a lost link.
     */
    private volatile boolean closing;
    /**
     * Guarded by its own monitor, separate from the object's lock, so queue access does not
     * contend with connect or disconnect.
     */
    private final ByteArrayOutputStream receiveQueue = new ByteArrayOutputStream();

    /**
     * Receives data as it is taken by recvData2.
     */
    public interface Callback {
        void handleRecvData(byte[] data);
    }

    public static synchronized BluetoothCom instance(Context context) {
        if (bluetoothCom == null) {
            bluetoothCom = new BluetoothCom(context);
        }
        return bluetoothCom;
    }

    /**
     * Public, so a direct call builds an instance apart from the singleton, with its own receiver
     * and queue.
     */
    public BluetoothCom(Context ctx) {
        // The application context, so no Activity is held by the singleton.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void setDeviceCallback(DeviceCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    public void setBluetoothCallback(BluetoothCallback bluetoothCallback) {
        this.bluetoothCallback = bluetoothCallback;
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a listener, adapter state changes are dropped.
            if (bluetoothCallback == null) {
                return;
            }
            // The ERROR default and any other state value match no case and are ignored.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    bluetoothCallback.onBluetoothTurningOn();
                    break;
                case BluetoothAdapter.STATE_ON:
                    bluetoothCallback.onBluetoothOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    bluetoothCallback.onBluetoothTurningOff();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    bluetoothCallback.onBluetoothOff();
                    break;
            }
        }
    };

    public boolean isConnected() {
        // After breakOffConnect the socket keeps its old value, so the connected flag decides.
        return socket != null && connected;
    }

    /**
     * Returns null when there is no adapter or the query is refused; each caller treats null like
     * an empty set.
     */
    private Set<BluetoothDevice> bondedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }
        try {
            return bluetoothAdapter.getBondedDevices();
        } catch (SecurityException e) {
            Log.v(TAG, "getBondedDevices", e);
            return null;
        }
    }

    /**
     * True when a paired device carries this name.
     */
    public boolean isPairedDevice(String name) {
        Set<BluetoothDevice> devices = bondedDevices();
        // An empty or null name never matches, even against unnamed devices.
        if (TextUtils.isEmpty(name) || devices == null) {
            return false;
        }
        for (BluetoothDevice d : devices) {
            if (name.equals(d.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The paired device with this address, or null.
     */
    public BluetoothDevice getPairedDevice(String address) {
        Set<BluetoothDevice> devices = bondedDevices();
        if (TextUtils.isEmpty(address) || devices == null) {
            return null;
        }
        for (BluetoothDevice d : devices) {
            if (address.equals(d.getAddress())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Paired devices named like a VCI serial number (LinyingConfig.acceptSerialNum).
     */
    public List<BluetoothDevice> getMatchPaireDevices() {
        List<BluetoothDevice> list = new ArrayList<>();
        Set<BluetoothDevice> devices = bondedDevices();
        if (devices != null) {
            for (BluetoothDevice d : devices) {
                if (LinyingConfig.acceptSerialNum(d.getName())) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    /**
     * Connects on a new thread. The result arrives as onDeviceConnected or onConnectError.
     */
    public void connectAddr(String address) {
        // Problems found before the thread starts are reported on the calling thread: no adapter
        // through onError, a malformed address through onConnectError with a null device.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            if (deviceCallback != null) {
                deviceCallback.onError("Bluetooth not supported");
            }
            return;
        }
        final BluetoothDevice remote;
        try {
            remote = bluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            if (deviceCallback != null) {
                deviceCallback.onConnectError(null, e.getMessage());
            }
            return;
        }
        // connect blocks until the socket opens or fails, so it runs on its own thread.
        new Thread("BluetoothCom-connect") {
            public void run() {
                connect(bluetoothAdapter, remote);
            }
        }.start();
    }

    private void connect(BluetoothAdapter bluetoothAdapter, BluetoothDevice remote) {
        BluetoothSocket s = null;
        try {
            // A running scan slows the RFCOMM connection, so it is stopped first.
            bluetoothAdapter.cancelDiscovery();
            s = remote.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until connected; failure throws IOException and a refused permission throws
            // SecurityException, and both reach the same handler.
            s.connect();
        } catch (IOException | SecurityException e) {
            Log.v(TAG, "connect " + remote.getAddress(), e);
            // s is null when creating the socket itself failed, so only a created socket is
            // closed.
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (deviceCallback != null) {
                deviceCallback.onConnectError(remote, e.getMessage());
            }
            return;
        }
        // The four fields change together under the lock that ReadThread and breakOffConnect also
        // take, so neither sees a new socket with stale flags. closing is reset because an earlier
        // breakOffConnect left it true.
        synchronized (this) {
            socket = s;
            device = remote;
            closing = false;
            connected = true;
        }
        // Bytes left from an earlier link are dropped before the new reader starts.
        purge();
        // The thread keeps its own socket reference so it can notice later that it has been
        // replaced.
        new ReadThread(s).start();
        if (deviceCallback != null) {
            deviceCallback.onDeviceConnected(remote);
        }
    }

    private class ReadThread extends Thread {
        private final BluetoothSocket readSocket;

        ReadThread(BluetoothSocket readSocket) {
            super("BluetoothCom-read");
            this.readSocket = readSocket;
        }

        public void run() {
            String message = null;
            byte[] buff = new byte[1024];
            try {
                InputStream ips = readSocket.getInputStream();
                int rl;
                // The conditions are checked after each read returns, so bytes read once closing
                // is set, or after replacement, are dropped. End of stream (-1) also ends the
                // loop, and a closed socket ends it with an IOException.
                while ((rl = ips.read(buff)) > 0 && !closing && socket == readSocket) {
                    // Same monitor as recvData and purge.
                    synchronized (receiveQueue) {
                        receiveQueue.write(buff, 0, rl);
                    }
                }
            } catch (IOException e) {
                message = e.getMessage();
            }
            BluetoothDevice lost;
            synchronized (BluetoothCom.this) {
                // A link the app closed itself, or one already replaced, is not reported.
                if (closing || socket != readSocket) {
                    return;
                }
                // device is read under the lock because a new connect may replace it right
                // afterwards.
                connected = false;
                lost = device;
            }
            Log.v(TAG, "disconnected " + message);
            if (deviceCallback != null) {
                deviceCallback.onDeviceDisconnected(lost, message);
            }
        }
    }

    /**
     * Drops the link without reporting it, e.g. when the VCI is connected by USB.
     */
    public void breakOffConnect() {
        BluetoothSocket s;
        synchronized (this) {
            // The socket is left set; connected false makes isConnected report false, and closing
            // makes ReadThread skip its disconnect report.
            s = socket;
            closing = true;
            connected = false;
        }
        if (s != null) {
            try {
                // Closing outside the lock aborts the ReadThread's blocked read, which then exits
                // without reporting.
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected InputStream getIps() throws IOException {
        // The field is read once, so a concurrent change cannot make it null between the check and
        // the use.
        BluetoothSocket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        return s.getInputStream();
    }

    protected OutputStream getOps() throws IOException {
        BluetoothSocket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        return s.getOutputStream();
    }

    /**
     * Takes at most len received bytes; null when nothing is queued. Does not wait.
     */
    public byte[] recvData(int len) {
        // Takes from the front: with 10 bytes queued and len 4, the first 4 are returned and the
        // other 6 are written back into the emptied queue for the next call. len 0 with data
        // queued returns an empty array, not null.
        synchronized (receiveQueue) {
            if (receiveQueue.size() == 0) {
                return null;
            }
            byte[] all = receiveQueue.toByteArray();
            int n = Math.min(len, all.length);
            byte[] b = new byte[n];
            System.arraycopy(all, 0, b, 0, n);
            receiveQueue.reset();
            receiveQueue.write(all, n, all.length - n);
            return b;
        }
    }

    /**
     * Takes everything received so far and also hands it to the callback; null when nothing is
     * queued.
     */
    public byte[] recvData2(Callback stream) {
        // Integer.MAX_VALUE makes Math.min pick the queue size, so the whole queue is taken.
        byte[] b = recvData(Integer.MAX_VALUE);
        if (b != null && stream != null) {
            stream.handleRecvData(b);
        }
        return b;
    }

    /**
     * Returns the number of bytes sent: len, or 0 when not connected or the write fails.
     */
    public int sendData(byte[] data, int len) {
        if (!isConnected()) {
            return 0;
        }
        try {
            OutputStream ops = getOps();
            // Writes on the caller's thread; any exception, such as an index error when len
            // exceeds data, is logged and yields 0.
            ops.write(data, 0, len);
            ops.flush();
            return len;
        } catch (Exception e) {
            Log.v(TAG, "sendData ", e);
        }
        return 0;
    }

    /**
     * Closes the link and reports the disconnect.
     */
    public void close() {
        // Both values are read before breakOffConnect clears connected; the report is made here
        // because ReadThread stays silent once closing is set.
        boolean was = isConnected();
        BluetoothDevice d = device;
        breakOffConnect();
        if (was && deviceCallback != null) {
            deviceCallback.onDeviceDisconnected(d, null);
        }
    }

    /**
     * 清空缓冲区. Returns how many received bytes were dropped.
     */
    public int purge() {
        synchronized (receiveQueue) {
            int len = receiveQueue.size();
            receiveQueue.reset();
            return len;
        }
    }
}

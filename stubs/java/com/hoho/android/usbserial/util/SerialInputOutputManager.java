package com.hoho.android.usbserial.util;

import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;

/**
 * Stand-in for usb-serial-for-android's SerialInputOutputManager: run() reads the port in a loop
 * and hands every chunk of received bytes to the listener until stop() is called or a read fails
 * (then onRunError). Also carries this app's hex helpers byteArrayToHexStr, which give two
 * upper-case hex digits per byte with nothing between them.
 */
public class SerialInputOutputManager implements Runnable {

    private static final String TAG = SerialInputOutputManager.class.getSimpleName();
    private static final int READ_TIMEOUT_MILLIS = 100;
    private static final int BUFFER_SIZE = 16 * 1024;

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort mPort;
    private final Listener mListener;
    private volatile boolean mStopRequested;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    /** Ends the read loop after the read in progress. */
    public void stop() {
        mStopRequested = true;
    }

    @Override
    public void run() {
        Log.i(TAG, "Running ...");
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (!mStopRequested) {
                int len = mPort.read(buffer, READ_TIMEOUT_MILLIS);
                if (len > 0) {
                    byte[] data = new byte[len];
                    System.arraycopy(buffer, 0, data, 0, len);
                    if (mListener != null) {
                        mListener.onNewData(data);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);
            if (mListener != null) {
                mListener.onRunError(e);
            }
        }
        Log.i(TAG, "Stopped");
    }

    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        return HexDump.toHexString(byteArray);
    }

    public static String byteArrayToHexStr(byte[] byteArray, int offset, int len) {
        if (byteArray == null) {
            return null;
        }
        return HexDump.toHexString(byteArray, offset, len);
    }
}

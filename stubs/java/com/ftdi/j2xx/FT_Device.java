/*
 * Unlike FTDI's library, which takes in received bytes on a background thread, this stub moves
 * bytes from the device into its buffer only while getQueueStatus or read runs. When UsbWire holds
 * a link for the device, writes, reads and the line baud go to that link rather than the bulk
 * endpoints.
 */
package com.ftdi.j2xx;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.obvefen.stub.usb.UsbWire;

/**
 * Stand-in for FTDI's d2xx FT_Device: an opened FTDI USB-serial chip. Settings go out as the
 * FTDI vendor control requests; data goes over the bulk endpoints, where each IN packet starts
 * with two modem status bytes that are dropped. When a device-side stand-in is plugged in for the device (UsbWire), the
 * data goes to it instead.
 */
public class FT_Device {

    private static final int REQTYPE_HOST_TO_DEVICE = 0x40;
    private static final int SIO_RESET = 0;
    private static final int SIO_MODEM_CTRL = 1;
    private static final int SIO_SET_BAUD_RATE = 3;
    private static final int SIO_SET_DATA = 4;
    private static final int STATUS_LENGTH = 2;

    private final UsbDevice mDevice;
    private volatile UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mIn;
    private UsbEndpoint mOut;
    private byte[] mRx = new byte[0];

    FT_Device(UsbDevice device, UsbDeviceConnection connection) {
        mDevice = device;
        if (device.getInterfaceCount() == 0) {
            return;
        }
        UsbInterface usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    mIn = endpoint;
                } else {
                    mOut = endpoint;
                }
            }
        }
        if (mIn != null && mOut != null && connection.claimInterface(usbInterface, true)) {
            mInterface = usbInterface;
            mConnection = connection;
        }
    }

    public synchronized boolean isOpen() {
        return mConnection != null;
    }

    public synchronized void close() {
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
    }

    private boolean control(int request, int value, int index) {
        return mConnection != null
                && mConnection.controlTransfer(REQTYPE_HOST_TO_DEVICE, request, value, index, null, 0, 5000) >= 0;
    }

    public synchronized boolean setBaudRate(int baudRate) {
        if (baudRate <= 0) {
            return false;
        }
        // 3 MHz base clock, divisor in eighths; the fraction has FTDI's 3-bit code.
        int[] fractionCode = {0, 3, 2, 4, 1, 5, 6, 7};
        long encoded;
        if (baudRate >= 3000000) {
            encoded = 0;
        } else if (baudRate >= 2000000) {
            encoded = 1;
        } else {
            long eighths = (3000000L * 8 + baudRate / 2) / baudRate;
            encoded = (eighths >> 3) | ((long) fractionCode[(int) (eighths & 7)] << 14);
        }
        if (!control(SIO_SET_BAUD_RATE, (int) (encoded & 0xffff), (int) (encoded >> 16))) {
            return false;
        }
        UsbWire.Link link = UsbWire.of(mDevice);
        if (link != null) {
            link.setLineBaud(baudRate);
        }
        return true;
    }

    public synchronized boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return control(SIO_SET_DATA, (dataBits & 0xff) | ((parity & 0x7) << 8) | ((stopBits & 0x3) << 11), 0);
    }

    public synchronized boolean setRts() {
        return control(SIO_MODEM_CTRL, 0x0202, 0);
    }

    public synchronized boolean clrRts() {
        return control(SIO_MODEM_CTRL, 0x0200, 0);
    }

    public synchronized boolean setDtr() {
        return control(SIO_MODEM_CTRL, 0x0101, 0);
    }

    public synchronized boolean clrDtr() {
        return control(SIO_MODEM_CTRL, 0x0100, 0);
    }

    public synchronized boolean purge(byte flags) {
        if ((flags & D2xxManager.FT_PURGE_RX) != 0) {
            mRx = new byte[0];
            if (!control(SIO_RESET, 1, 0)) {
                return false;
            }
        }
        return (flags & D2xxManager.FT_PURGE_TX) == 0 || control(SIO_RESET, 2, 0);
    }

    public int write(byte[] data, int length) {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            return -1;
        }
        UsbWire.Link link = UsbWire.of(mDevice);
        if (link != null) {
            return link.write(data, 0, length);
        }
        return connection.bulkTransfer(mOut, data, length, 5000);
    }

    /** Takes in what the device has sent, waiting up to waitMillis for it; returns the queued count. */
    private int receive(long waitMillis) {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            return -1;
        }
        byte[] got;
        UsbWire.Link link = UsbWire.of(mDevice);
        if (link != null) {
            byte[] buffer = new byte[4096];
            int n = link.read(buffer, 0, buffer.length, waitMillis);
            got = new byte[n];
            System.arraycopy(buffer, 0, got, 0, n);
        } else {
            int packet = mIn.getMaxPacketSize();
            byte[] buffer = new byte[packet * 16];
            int n = connection.bulkTransfer(mIn, buffer, buffer.length, (int) Math.max(waitMillis, 1));
            java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
            for (int p = 0; p < n; p += packet) {
                int end = Math.min(p + packet, n);
                if (end > p + STATUS_LENGTH) {
                    data.write(buffer, p + STATUS_LENGTH, end - p - STATUS_LENGTH);
                }
            }
            got = data.toByteArray();
        }
        synchronized (this) {
            if (got.length > 0) {
                byte[] joined = new byte[mRx.length + got.length];
                System.arraycopy(mRx, 0, joined, 0, mRx.length);
                System.arraycopy(got, 0, joined, mRx.length, got.length);
                mRx = joined;
            }
            return mRx.length;
        }
    }

    /** Number of received bytes waiting to be read. */
    public int getQueueStatus() {
        // getQueueStatus itself reads from the device, waiting at least a millisecond on the USB
        // path, where the library only reports what its buffer already holds.
        return Math.max(receive(0), 0);
    }

    /** Reads length bytes, waiting up to waitMillis for them; returns how many were read. */
    public int read(byte[] data, int length, long waitMillis) {
        long end = System.currentTimeMillis() + waitMillis;
        int queued = receive(0);
        while (queued >= 0 && queued < length) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            queued = receive(Math.min(left, 50));
        }
        if (queued < 0) {
            return -1;
        }
        synchronized (this) {
            int n = Math.min(length, mRx.length);
            System.arraycopy(mRx, 0, data, 0, n);
            byte[] rest = new byte[mRx.length - n];
            System.arraycopy(mRx, n, rest, 0, rest.length);
            mRx = rest;
            return n;
        }
    }
}

/*
 * Keeps one port's device, connection and bulk endpoints; read, write and lineBaudChanged first
 * look up a UsbWire link for the device and, when one is plugged in, bypass the connection
 * entirely, a redirection usb-serial-for-android does not have.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.obvefen.stub.usb.UsbWire;

import java.io.IOException;

/**
 * Stand-in for usb-serial-for-android's CommonUsbSerialPort: the device, the open connection and
 * the bulk endpoints of one port, with bulk reads and writes. When a device-side stand-in is
 * plugged in for the device (UsbWire), the bulk data goes to it instead of the connection.
 */
public abstract class CommonUsbSerialPort implements UsbSerialPort {

    protected final UsbDevice mDevice;
    protected final int mPortNumber;
    protected UsbDeviceConnection mConnection;
    protected UsbInterface mDataInterface;
    protected UsbEndpoint mReadEndpoint;
    protected UsbEndpoint mWriteEndpoint;

    public CommonUsbSerialPort(UsbDevice device, int portNumber) {
        mDevice = device;
        mPortNumber = portNumber;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    /** Claims the first interface that has a bulk IN and a bulk OUT endpoint. */
    protected void openBulkInterface(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) {
            throw new IOException("Already open");
        }
        if (connection == null) {
            throw new IOException("No connection");
        }
        for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = mDevice.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in != null && out != null) {
                if (!connection.claimInterface(usbInterface, true)) {
                    throw new IOException("Could not claim interface " + i);
                }
                mDataInterface = usbInterface;
                mReadEndpoint = in;
                mWriteEndpoint = out;
                mConnection = connection;
                return;
            }
        }
        throw new IOException("No bulk endpoints on " + mDevice.getDeviceName());
    }

    protected void closeConnection() {
        if (mConnection != null) {
            if (mDataInterface != null) {
                mConnection.releaseInterface(mDataInterface);
            }
            mConnection.close();
        }
        mConnection = null;
        mDataInterface = null;
        mReadEndpoint = null;
        mWriteEndpoint = null;
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (mConnection == null) {
            throw new IOException("Connection closed");
        }
        UsbWire.Link link = UsbWire.of(mDevice);
        if (link != null) {
            // A timeout of 0 becomes -1 here because Link.read takes 0 as no wait and a negative
            // value as no limit.
            return link.read(dest, 0, dest.length, timeoutMillis == 0 ? -1 : timeoutMillis);
        }
        int n = mConnection.bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis);
        return Math.max(n, 0);
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        if (mConnection == null) {
            throw new IOException("Connection closed");
        }
        UsbWire.Link link = UsbWire.of(mDevice);
        if (link != null) {
            return link.write(src, 0, src.length);
        }
        int offset = 0;
        while (offset < src.length) {
            int chunk = Math.min(src.length - offset, mWriteEndpoint.getMaxPacketSize() * 64);
            byte[] buffer = new byte[chunk];
            System.arraycopy(src, offset, buffer, 0, chunk);
            int n = mConnection.bulkTransfer(mWriteEndpoint, buffer, chunk, timeoutMillis);
            if (n <= 0) {
                throw new IOException("Error writing " + chunk + " bytes at offset " + offset);
            }
            offset += n;
        }
        return offset;
    }

    /** Tells a plugged-in device-side stand-in the line speed the host now uses. */
    protected void lineBaudChanged(int baudRate) {
        UsbWire.Link link = UsbWire.of(mDevice);
        if (link != null) {
            link.setLineBaud(baudRate);
        }
    }
}

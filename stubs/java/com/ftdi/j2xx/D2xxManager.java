/*
 * Unlike FTDI's library, whose device list can also take ids the app registers, this stub lists
 * only devices with vendor id 0x0403.
 */
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FTDI's d2xx D2xxManager: lists the attached FTDI devices (vendor 0x0403) that
 * UsbManager reports, and opens one by its index in that list.
 */
public class D2xxManager {

    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_STOP_BITS_2 = 2;
    public static final byte FT_PURGE_RX = 1;
    public static final byte FT_PURGE_TX = 2;

    private static final int FTDI_VENDOR_ID = 0x0403;
    private static D2xxManager sInstance;

    private final UsbManager mUsbManager;
    private final List<UsbDevice> mDevices = new ArrayList<>();

    public static class D2xxException extends IOException {
        public D2xxException(String message) {
            super(message);
        }
    }

    /** One entry of the device list. */
    public static class FtDeviceInfoListNode {
        public int id;
        public String description;
        public String serialNumber;
    }

    private D2xxManager(Context context) {
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (sInstance == null) {
            if (context == null) {
                throw new D2xxException("No context");
            }
            sInstance = new D2xxManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Rebuilds the list of attached FTDI devices and returns how many there are. */
    public synchronized int createDeviceInfoList(Context context) {
        mDevices.clear();
        if (mUsbManager != null) {
            for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                if (device.getVendorId() == FTDI_VENDOR_ID) {
                    mDevices.add(device);
                }
            }
        }
        return mDevices.size();
    }

    public synchronized FtDeviceInfoListNode getDeviceInfoListDetail(int index) {
        if (index < 0 || index >= mDevices.size()) {
            return null;
        }
        UsbDevice device = mDevices.get(index);
        FtDeviceInfoListNode node = new FtDeviceInfoListNode();
        node.id = (device.getVendorId() << 16) | device.getProductId();
        node.description = device.getProductName();
        // serialNumber holds the UsbDevice's path name here, not the chip's serial string that
        // FTDI's library reports.
        node.serialNumber = device.getDeviceName();
        return node;
    }

    /** Returns null when there is no such device, no permission for it, or it cannot be opened. */
    public synchronized FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= mDevices.size() || mUsbManager == null) {
            return null;
        }
        UsbDevice device = mDevices.get(index);
        if (!mUsbManager.hasPermission(device)) {
            return null;
        }
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (connection == null) {
            return null;
        }
        FT_Device ftDevice = new FT_Device(device, connection);
        if (!ftDevice.isOpen()) {
            connection.close();
            return null;
        }
        return ftDevice;
    }
}

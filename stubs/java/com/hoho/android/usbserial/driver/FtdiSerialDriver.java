package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for usb-serial-for-android's FtdiSerialDriver: an FTDI USB-serial chip with one port,
 * here the app's FtdiCustomSerialPort, which does its I/O through the FTDI d2xx device handle.
 */
public class FtdiSerialDriver implements UsbSerialDriver {

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public FtdiSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new FtdiCustomSerialPort(this, device, 0);
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    public static Map<Integer, int[]> getSupportedDevices() {
        final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
        supportedDevices.put(0x0403, new int[]{0x6001});
        return supportedDevices;
    }
}

/*
 * Tries FTDI, then CDC-ACM, then Ch9101, and the first vendor/product match wins; unlike the
 * library's default prober, chips such as CP210x or PL2303 get no driver here.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for usb-serial-for-android's UsbSerialProber: finds a driver for each attached USB
 * device whose vendor/product id one of the drivers supports (getSupportedDevices of
 * FtdiSerialDriver, CdcAcmSerialDriver and Ch9101SerialDriver).
 */
public class UsbSerialProber {

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        final List<UsbSerialDriver> result = new ArrayList<UsbSerialDriver>();
        for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            final UsbSerialDriver driver = probeDevice(usbDevice);
            if (driver != null) {
                result.add(driver);
            }
        }
        return result;
    }

    public UsbSerialDriver probeDevice(UsbDevice usbDevice) {
        if (supports(FtdiSerialDriver.getSupportedDevices(), usbDevice)) {
            return new FtdiSerialDriver(usbDevice);
        }
        if (supports(CdcAcmSerialDriver.getSupportedDevices(), usbDevice)) {
            return new CdcAcmSerialDriver(usbDevice);
        }
        if (supports(Ch9101SerialDriver.getSupportedDevices(), usbDevice)) {
            return new Ch9101SerialDriver(usbDevice);
        }
        return null;
    }

    private static boolean supports(Map<Integer, int[]> supported, UsbDevice usbDevice) {
        int[] productIds = supported.get(usbDevice.getVendorId());
        if (productIds != null) {
            for (int productId : productIds) {
                if (productId == usbDevice.getProductId()) {
                    return true;
                }
            }
        }
        return false;
    }
}

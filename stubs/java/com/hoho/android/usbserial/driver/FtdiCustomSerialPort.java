/*
 * Every operation goes through the static ftDev handle, which device() requires to be open and
 * otherwise throws on. close nulls ftDev before closing it, so the port works again only once the
 * app stores a newly opened handle, and the inherited endpoints and any UsbWire link are never
 * used.
 */
package com.hoho.android.usbserial.driver;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.io.IOException;

/**
 * Stand-in for the FTDI port of usb-serial-for-android as this app customised it: the port works
 * through the FTDI d2xx handle that the app opens beforehand and stores in the static ftDev
 * (UsbCom.init: D2xxManager.openByIndex). The connection passed to open is not used.
 */
public class FtdiCustomSerialPort extends CommonUsbSerialPort {

    public static D2xxManager instance;
    public static FT_Device ftDev;

    private final UsbSerialDriver mDriver;
    private boolean mDtr;
    private boolean mRts;

    public FtdiCustomSerialPort(UsbSerialDriver driver, UsbDevice device, int portNumber) {
        super(device, portNumber);
        mDriver = driver;
    }

    @Override
    public UsbSerialDriver getDriver() {
        return mDriver;
    }

    private FT_Device device() throws IOException {
        FT_Device dev = ftDev;
        if (dev == null || !dev.isOpen()) {
            throw new IOException("FTDI device not opened");
        }
        return dev;
    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        device().purge((byte) (D2xxManager.FT_PURGE_RX | D2xxManager.FT_PURGE_TX));
    }

    @Override
    public void close(Context context) throws IOException {
        FT_Device dev = ftDev;
        ftDev = null;
        if (dev != null) {
            dev.close();
        }
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        FT_Device dev = device();
        // Takes what is queued; with nothing queued, waits for one byte.
        int want = Math.max(1, Math.min(dev.getQueueStatus(), dest.length));
        return Math.max(dev.read(dest, want, timeoutMillis), 0);
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        int n = device().write(src, src.length);
        if (n < 0) {
            throw new IOException("FTDI write failed");
        }
        return n;
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        FT_Device dev = device();
        byte ftStopBits = stopBits == 2 ? D2xxManager.FT_STOP_BITS_2 : D2xxManager.FT_STOP_BITS_1;
        if (!dev.setBaudRate(baudRate)
                || !dev.setDataCharacteristics((byte) dataBits, ftStopBits, (byte) parity)) {
            throw new IOException("Setting line parameters failed");
        }
    }

    @Override
    public boolean getCD() throws IOException {
        return false;
    }

    @Override
    public boolean getCTS() throws IOException {
        return false;
    }

    @Override
    public boolean getDSR() throws IOException {
        return false;
    }

    @Override
    public boolean getDTR() throws IOException {
        return mDtr;
    }

    @Override
    public void setDTR(boolean value) throws IOException {
        FT_Device dev = device();
        if (!(value ? dev.setDtr() : dev.clrDtr())) {
            throw new IOException("Setting DTR failed");
        }
        mDtr = value;
    }

    @Override
    public boolean getRI() throws IOException {
        return false;
    }

    @Override
    public boolean getRTS() throws IOException {
        return mRts;
    }

    @Override
    public void setRTS(boolean value) throws IOException {
        FT_Device dev = device();
        if (!(value ? dev.setRts() : dev.clrRts())) {
            throw new IOException("Setting RTS failed");
        }
        mRts = value;
    }

    @Override
    public boolean purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException {
        byte flags = (byte) ((purgeReadBuffers ? D2xxManager.FT_PURGE_RX : 0)
                | (purgeWriteBuffers ? D2xxManager.FT_PURGE_TX : 0));
        return flags == 0 || device().purge(flags);
    }
}

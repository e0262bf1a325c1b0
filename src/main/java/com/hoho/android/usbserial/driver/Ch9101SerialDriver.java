/*
 * Adapts a CH9101 USB serial chip to the UsbSerialDriver and UsbSerialPort interfaces. It sends no
 * USB transfers itself; every call goes to the WCHUARTManager singleton, keyed by the UsbDevice.
 * The driver exposes a single port, numbered 0. open must succeed before read and write reach the
 * chip. The line settings are cached in fields so that setRTS can send them again.
 */
package com.hoho.android.usbserial.driver;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import cn.zenmerel.uartlib.WCHUARTManager;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.exception.NoPermissionException;
import cn.zenmerel.uartlib.exception.UartLibException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Ch9101SerialDriver implements UsbSerialDriver {

    private static final String TAG = "Ch9101SerialDriver";

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public Ch9101SerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new Ch9101SerialPort(mDevice, 0);
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        // Each call returns the same single port built in the constructor.
        return Collections.singletonList(mPort);
    }



    /**
     * Maps a USB vendor id to the product ids this driver accepts.
     */
    public static Map<Integer, int[]> getSupportedDevices() {
        final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
        supportedDevices.put(0x1a86, new int[] {
                                                0x55d8,           });
        return supportedDevices;
    }



    /**
     * An inner class rather than a static one, so getDriver can return the enclosing driver; it
     * holds the cached line settings and the leftover read bytes.
     */
    public class Ch9101SerialPort extends CommonUsbSerialPort {
        private boolean dtr = false;
        private boolean rts = false;
        // Received bytes that did not fit the caller's buffer; the next read returns them first.
        private byte[] pending;

        /**
         * Defaults of 115200 baud, 8 data bits, 1 stop bit and parity 0 until setParameters
         * succeeds; setRTS sends whatever these hold.
         */
        int baudRate = 115200;
        int dataBits = 8;
        int stopBits = 1;
        int parity = 0;

        public Ch9101SerialPort(UsbDevice device, int portNumber) {
            super(device, portNumber);
        }


        @Override
        public UsbSerialDriver getDriver() {
            return Ch9101SerialDriver.this;
        }


        /**
         * The connection argument is not used, because the manager opens the device itself. Errors
         * are logged and thrown on as an IOException.
         */
        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            try {
                // The result of openDevice is only logged, not checked, so a non-throwing failure
                // still returns normally.
                int res =WCHUARTManager.getInstance().openDevice(getDevice());
                Log.v("CH9101", "open:" + res);
            } catch (ChipException e) {
                Log.v("CH9101", "open:" + Log.getStackTraceString(e));
                throw new IOException(e);
            } catch (NoPermissionException e) {
                Log.v("CH9101", "没有权限打开该设备:" + Log.getStackTraceString(e));
                throw new IOException(e);
            } catch (UartLibException e) {
                e.printStackTrace();
                throw new IOException(e);
            } catch (Exception e){
                e.printStackTrace();
                throw new IOException(e);
            }
        }

        @Override
        public void close(Context context) {
            try {
                // Disconnects every connected device the manager lists, not only this port's
                // device, and then closes the manager with the given context; any Throwable is
                // logged, so close never throws.
                ArrayList<UsbDevice> devices =WCHUARTManager.getInstance().enumDevice();
                if (devices!=null&&devices.size()>0) {
                    for (UsbDevice device:devices) {
                        if (WCHUARTManager.getInstance().isConnected(device))
                            WCHUARTManager.getInstance().disconnect(device);
                    }
                }
                    WCHUARTManager.getInstance().close(context);
                Log.v("CH9101", "close ok:");
            } catch (Throwable e) {
                Log.v("CH9101", "close:" +Log.getStackTraceString(e));
            }
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            // Returns 0 when the device is not connected, when no data arrives, or when anything
            // throws, since every Throwable is logged and swallowed; timeoutMillis is not passed
            // on.
            int result = 0;
            try {
                if (WCHUARTManager.getInstance().isConnected(getDevice())) {
                    // Leftover bytes are served before the manager is asked again, and the field
                    // is cleared first so the same bytes are never returned twice.
                    byte[] re = pending != null ? pending : WCHUARTManager.getInstance().readData(getDevice(), 0);
                    pending = null;
                    if (re != null && re.length > 0) {
                        Log.v("CH9101", "read:" + re.length);
                        // Copies as much as dest holds; the rest is kept for the next read.
                        int n = Math.min(re.length, dest.length);
                        System.arraycopy(re, 0, dest, 0, n);
                        // For example, 100 received bytes and a 64-byte dest return 64 and keep
                        // the last 36 for the next call.
                        if (n < re.length) {
                            pending = Arrays.copyOfRange(re, n, re.length);
                        }
                        return n;
                    }
                }

            } catch (Throwable e) {
                Log.v("CH9101", "read:" + Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            // Any Throwable is logged and 0 is returned, so callers see a zero count rather than
            // an IOException.
            int result = 0;
            try {
                // The whole src array is sent on channel 0 of this device, and the caller's
                // timeout is passed through.
                result = WCHUARTManager.getInstance().writeData(getDevice(),0, src, src.length, timeoutMillis);

                Log.v("CH9101", "write:" + result);
                return result;
            } catch (Throwable e) {
                Log.v("CH9101", "write:" +Log.getStackTraceString(e));
            }
            return result;
        }

        public int getBaudRate() {
            return baudRate;
        }

        public void setBaudRate(int baudRate) {
            this.baudRate = baudRate;
        }

        public int getDataBits() {
            return dataBits;
        }

        public void setDataBits(int dataBits) {
            this.dataBits = dataBits;
        }

        public int getStopBits() {
            return stopBits;
        }

        public void setStopBits(int stopBits) {
            this.stopBits = stopBits;
        }

        public int getParity() {
            return parity;
        }

        public void setParity(int parity) {
            this.parity = parity;
        }

        /**
         * The fields are set after the manager call, so they keep the old values if that call
         * throws; the error is thrown on as an IOException. The final flag is always true here,
         * and it is the same argument setRTS supplies.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            try {
                WCHUARTManager.getInstance().setSerialParameter(getDevice(), 0,
                        baudRate, dataBits, stopBits, parity, true);
                setBaudRate(baudRate);
                setDataBits(dataBits);
                setStopBits(stopBits);
                setParity(parity);
                Log.v("CH9101", "setParameters:");
            } catch (Exception e) {
                Log.v("CH9101", "setParameters:" + Log.getStackTraceString(e));
                throw new IOException(e);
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
            return dtr;
        }

        @Override
        public void setDTR(boolean value) throws IOException {


        }

        @Override
        public boolean getRI() throws IOException {
            return false;
        }

        @Override
        public boolean getRTS() throws IOException {
            return rts;
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            try {
                // Sends the cached settings again with value as the last flag, so before
                // setParameters succeeds the defaults of 115200, 8, 1 and 0 go out; errors are
                // only printed, not thrown.
                WCHUARTManager.getInstance().setSerialParameter(getDevice(), 0,
                        getBaudRate(), getDataBits(), getStopBits(), getParity(), value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean purgeHwBuffers(boolean purgeReadBuffers, boolean purgeWriteBuffers) throws IOException {
            return true;
        }
    }
}

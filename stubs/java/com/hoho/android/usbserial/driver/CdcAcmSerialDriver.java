/*
 * Exposes the device as one serial port. open takes the bulk data interface, then aims control
 * requests at the first communications-class interface, falling back to the data interface's id.
 * setParameters packs the baud rate (low byte first), stop bits, parity and data bits into a
 * seven-byte block for the device. setDTR and setRTS store their flag and then resend both flags
 * together as one bit mask.
 */
package com.hoho.android.usbserial.driver;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for usb-serial-for-android's CdcAcmSerialDriver: a USB CDC-ACM (virtual COM port)
 * device with one port. Line settings and modem lines go out as the CDC class requests
 * SET_LINE_CODING and SET_CONTROL_LINE_STATE; data goes over the bulk endpoints.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new CdcAcmSerialPort(device, 0);
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    /** The VCI's own virtual COM port (0483:5710). */
    public static Map<Integer, int[]> getSupportedDevices() {
        final Map<Integer, int[]> supportedDevices = new LinkedHashMap<Integer, int[]>();
        supportedDevices.put(0x0483, new int[]{0x5710});
        return supportedDevices;
    }

    class CdcAcmSerialPort extends CommonUsbSerialPort {
        private int mControlIndex;
        private boolean mDtr;
        private boolean mRts;

        CdcAcmSerialPort(UsbDevice device, int portNumber) {
            super(device, portNumber);
        }

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            openBulkInterface(connection);
            mControlIndex = mDataInterface.getId();
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                if (mDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    mControlIndex = mDevice.getInterface(i).getId();
                    break;
                }
            }
        }

        @Override
        public void close(Context context) throws IOException {
            if (mConnection == null) {
                throw new IOException("Already closed");
            }
            closeConnection();
        }

        private void sendAcmControlMessage(int request, int value, byte[] buf) throws IOException {
            if (mConnection == null) {
                throw new IOException("Connection closed");
            }
            int n = mConnection.controlTransfer(USB_RT_ACM, request, value, mControlIndex,
                    buf, buf != null ? buf.length : 0, 5000);
            if (n < 0) {
                throw new IOException("Control request " + request + " failed");
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (baudRate <= 0) {
                throw new IllegalArgumentException("Invalid baud rate: " + baudRate);
            }
            if (dataBits < 5 || dataBits > 8) {
                throw new IllegalArgumentException("Invalid data bits: " + dataBits);
            }
            byte stopBitsByte;
            switch (stopBits) {
                case 1: stopBitsByte = 0; break;
                case 3: stopBitsByte = 1; break;
                case 2: stopBitsByte = 2; break;
                default: throw new IllegalArgumentException("Invalid stop bits: " + stopBits);
            }
            if (parity < 0 || parity > 4) {
                throw new IllegalArgumentException("Invalid parity: " + parity);
            }
            byte[] lineCoding = {
                    (byte) (baudRate & 0xff),
                    (byte) ((baudRate >> 8) & 0xff),
                    (byte) ((baudRate >> 16) & 0xff),
                    (byte) ((baudRate >> 24) & 0xff),
                    stopBitsByte,
                    (byte) parity,
                    (byte) dataBits};
            sendAcmControlMessage(SET_LINE_CODING, 0, lineCoding);
            lineBaudChanged(baudRate);
        }

        private void setDtrRts() throws IOException {
            sendAcmControlMessage(SET_CONTROL_LINE_STATE, (mRts ? 0x2 : 0) | (mDtr ? 0x1 : 0), null);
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
            mDtr = value;
            setDtrRts();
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
            mRts = value;
            setDtrRts();
        }

        @Override
        public boolean purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException {
            // CDC-ACM has no request for this.
            return false;
        }
    }
}

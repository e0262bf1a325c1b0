package com.obvefen.stub.usb;

import android.hardware.usb.UsbDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the USB cable between the host and an attached device, for runs without USB
 * hardware (Robolectric). Robolectric's UsbDeviceConnection accepts bulk OUT data into a pipe but
 * never carries bulk IN data back, so a device-side stand-in plugs itself in here for its
 * UsbDevice. The serial-port stand-ins (usb-serial-for-android, FTDI d2xx, WCH uart lib) then
 * hand their bulk data to it instead of the UsbDeviceConnection; with nothing plugged in they use
 * the UsbDeviceConnection as the real libraries do.
 */
public final class UsbWire {

    /** The device end: receives what the host sends. */
    public interface Device {
        void received(byte[] data, int offset, int length, Link link);
    }

    private static final Map<String, Link> links = new ConcurrentHashMap<>();

    private UsbWire() {
    }

    /** Connects a device-side stand-in to the host side of this UsbDevice. */
    public static Link plug(UsbDevice usbDevice, Device device) {
        Link link = new Link(device);
        links.put(usbDevice.getDeviceName(), link);
        return link;
    }

    public static void unplug(UsbDevice usbDevice) {
        links.remove(usbDevice.getDeviceName());
    }

    /** The link of a device-side stand-in for this UsbDevice, or null when none is plugged in. */
    public static Link of(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return null;
        }
        return links.get(usbDevice.getDeviceName());
    }

    /** One device's wire: a byte queue towards the host, and the device's receiver. */
    public static final class Link {
        private final Device device;
        private byte[] toHost = new byte[4096];
        private int head;
        private int count;
        private volatile int lineBaud;

        Link(Device device) {
            this.device = device;
        }

        /** Host side: bytes sent to the device. Returns the number of bytes taken. */
        public int write(byte[] src, int offset, int length) {
            device.received(src, offset, length, this);
            return length;
        }

        /**
         * Host side: up to length bytes the device has sent. Waits up to timeoutMillis for the
         * first byte (0: no wait, negative: no limit); returns 0 when none arrived.
         */
        public synchronized int read(byte[] dest, int offset, int length, long timeoutMillis) {
            long end = System.currentTimeMillis() + timeoutMillis;
            while (count == 0) {
                long left = end - System.currentTimeMillis();
                if (timeoutMillis == 0 || (timeoutMillis > 0 && left <= 0)) {
                    return 0;
                }
                try {
                    wait(timeoutMillis < 0 ? 0 : left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            int n = Math.min(length, count);
            for (int i = 0; i < n; i++) {
                dest[offset + i] = toHost[(head + i) % toHost.length];
            }
            head = (head + n) % toHost.length;
            count -= n;
            return n;
        }

        /** Device side: bytes for the host. */
        public synchronized void send(byte[] data) {
            if (count + data.length > toHost.length) {
                byte[] bigger = new byte[Math.max(toHost.length * 2, count + data.length)];
                for (int i = 0; i < count; i++) {
                    bigger[i] = toHost[(head + i) % toHost.length];
                }
                toHost = bigger;
                head = 0;
            }
            for (int i = 0; i < data.length; i++) {
                toHost[(head + count + i) % toHost.length] = data[i];
            }
            count += data.length;
            notifyAll();
        }

        /** Host side: the baud rate the host's serial port was set to. */
        public void setLineBaud(int baud) {
            lineBaud = baud;
        }

        public int getLineBaud() {
            return lineBaud;
        }
    }
}

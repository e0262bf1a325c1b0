package com.obvefen.stub.vci;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import com.obvefen.stub.usb.UsbWire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Stand-in for the VCI hardware (the vehicle communication interface box at the car's OBD socket).
 * It answers the app's frames
 * <pre>A5 A5 LEN_HI LEN_LO PAYLOAD(LEN bytes, PAYLOAD[0] = command) 55</pre>
 * with a frame of the same layout whose PAYLOAD[0] echoes the command, computed from the request
 * and from the box's own settings:
 * <ul>
 * <li>F2 serial number: F2 + the serial's ASCII bytes</li>
 * <li>F0 firmware version: F0 + the version's ASCII bytes ("V2.86")</li>
 * <li>E6 pin: pin voltage, E6 + whole volts + hundredths</li>
 * <li>D1 leave the current function: D1 (an unfinished update is dropped)</li>
 * <li>F1 01 B3 B2 B1 B0 set baud rate: F1 00, then the box uses that rate (F1 01 for rate 0)</li>
 * <li>70 AI-scan status: 70 00 while scanning, 70 01 when nothing was identified, or 70 02
 * followed by groups type, count, count x 4-byte id from its list of identified systems</li>
 * <li>72 AI re-scan: 72 01, and the scan starts again</li>
 * <li>FA firmware update (the protocol the stand-in update library speaks):
 * FA 01 target model SIZE(4) starts, reply FA 01 status; FA 02 INDEX(2) data sends block INDEX
 * (0, 1, 2, ...), reply FA 02 INDEX(2) status; FA 03 SUM(4) version-text ends, SUM being the sum
 * of all image bytes mod 2^32, reply FA 03 status. Status 00 ok, 01 bad start, 02 block out of
 * order, 03 more data than announced, 04 size short, 05 sum wrong, 06 no update started,
 * 07 model is not this box's (model 0 is not checked; otherwise it must equal the family digits
 * of the serial, characters 6-7, read as hex: "69" is 0x69). After a good end the box keeps the
 * image and reports the version for that target; target 0 is the firmware that F0 reports.</li>
 * </ul>
 * Other frames get no answer. Frames may arrive split or several at once; bytes before A5 A5 and
 * frames whose last byte is not 55 are skipped. Answers go out at once, or after the time the box
 * is set to take (setAnswerDelay, e.g. for a pin measurement).
 * <p>
 * Reachable over USB (plugInUsb: a UsbDevice with bulk endpoints, plugged into UsbWire, which
 * the USB-serial stand-ins use) and over any pair of streams, e.g. a Bluetooth socket's (serve).
 */
public class StandInVci {

    private static final int HEAD = 0xA5;
    private static final int TAIL = 0x55;
    private static int deviceNumber = 1;

    private String serial = "000000690001";
    private final Map<Integer, String> versions = new HashMap<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private final int[] centivolts = new int[17];
    private final List<int[]> systems = new ArrayList<>();
    private long scanMillis;
    private long scanStart = System.currentTimeMillis();
    private int baudRate = 115200;
    private final List<byte[]> received = new ArrayList<>();
    private Update update;
    private UsbDevice usbDevice;
    private long answerDelay;
    /** Sends the answers that come after a delay, in the order they were made. */
    private static final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "StandInVci-answer");
        t.setDaemon(true);
        return t;
    });

    private static class Update {
        int target;
        int size;
        int nextBlock;
        ByteArrayOutputStream image = new ByteArrayOutputStream();
    }

    public StandInVci() {
        versions.put(0, "V2.86");
        centivolts[6] = 250;
        centivolts[7] = 1200;
        centivolts[14] = 250;
        centivolts[15] = 1200;
        centivolts[16] = 1245;
        systems.add(new int[]{0x01, 0x00000001});
    }

    // ---- settings ----

    public synchronized void setSerial(String serial) {
        this.serial = serial;
    }

    public synchronized String getSerial() {
        return serial;
    }

    /** Target 0 is the firmware version that F0 reports, e.g. "V2.86". */
    public synchronized void setVersion(int target, String version) {
        versions.put(target, version);
    }

    public synchronized String getVersion(int target) {
        return versions.get(target);
    }

    /** The image last installed for the target by an update, or null. */
    public synchronized byte[] getImage(int target) {
        return images.get(target);
    }

    /** Voltage of OBD pin 1..16 in hundredths of a volt, e.g. 1245 for 12.45 V. */
    public synchronized void setPinVoltage(int pin, int centivolt) {
        centivolts[pin] = centivolt;
    }

    /** The systems the AI scan identifies: type (1..0x12) and id. */
    public synchronized void clearSystems() {
        systems.clear();
    }

    public synchronized void addSystem(int type, int id) {
        systems.add(new int[]{type, id});
    }

    /** How long a scan takes; during it the status is "scanning". */
    public synchronized void setScanMillis(long scanMillis) {
        this.scanMillis = scanMillis;
    }

    public synchronized int getBaudRate() {
        return baudRate;
    }

    /** How long the box takes before it answers a frame (e.g. to measure a pin); 0 by default. */
    public synchronized void setAnswerDelay(long millis) {
        answerDelay = millis;
    }

    /** Hands the answer on now, or after the answer delay. */
    private void send(Runnable out) {
        long delay;
        synchronized (this) {
            delay = answerDelay;
        }
        if (delay <= 0) {
            out.run();
        } else {
            later.schedule(out, delay, TimeUnit.MILLISECONDS);
        }
    }

    /** Every frame received so far, in order. */
    public synchronized List<byte[]> getReceivedFrames() {
        return new ArrayList<>(received);
    }

    // ---- the box ----

    private static byte[] frame(int command, byte[] data) {
        int len = 1 + data.length;
        byte[] f = new byte[len + 5];
        f[0] = (byte) HEAD;
        f[1] = (byte) HEAD;
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        f[4] = (byte) command;
        System.arraycopy(data, 0, f, 5, data.length);
        f[f.length - 1] = (byte) TAIL;
        return f;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static int bigEndian(byte[] b, int offset, int count) {
        int v = 0;
        for (int i = 0; i < count; i++) {
            v = (v << 8) | (b[offset + i] & 0xFF);
        }
        return v;
    }

    /** The reply to one complete frame (header and trailing 55 included), or null for none. */
    public synchronized byte[] answer(byte[] request) {
        received.add(request.clone());
        byte[] p = new byte[request.length - 5];
        System.arraycopy(request, 4, p, 0, p.length);
        if (p.length == 0) {
            return null;
        }
        int command = p[0] & 0xFF;
        switch (command) {
            case 0xF2:
                return frame(command, serial.getBytes(StandardCharsets.US_ASCII));
            case 0xF0:
                return frame(command, versions.get(0).getBytes(StandardCharsets.US_ASCII));
            case 0xE6: {
                int pin = p.length > 1 ? p[1] & 0xFF : 0;
                int cv = pin >= 1 && pin <= 16 ? centivolts[pin] : 0;
                return frame(command, bytes(cv / 100, cv % 100));
            }
            case 0xD1:
                update = null;
                return frame(command, new byte[0]);
            case 0xF1: {
                int rate = p.length >= 6 ? bigEndian(p, 2, 4) : 0;
                if (rate <= 0) {
                    return frame(command, bytes(0x01));
                }
                baudRate = rate;
                return frame(command, bytes(0x00));
            }
            case 0x70:
                return scanStatus();
            case 0x72:
                scanStart = System.currentTimeMillis();
                return frame(command, bytes(0x01));
            case 0xFA:
                return update(p);
            default:
                return null;
        }
    }

    private byte[] scanStatus() {
        if (System.currentTimeMillis() - scanStart < scanMillis) {
            return frame(0x70, bytes(0x00));
        }
        if (systems.isEmpty()) {
            return frame(0x70, bytes(0x01));
        }
        Map<Integer, List<Integer>> byType = new LinkedHashMap<>();
        for (int[] s : systems) {
            List<Integer> ids = byType.get(s[0]);
            if (ids == null) {
                ids = new ArrayList<>();
                byType.put(s[0], ids);
            }
            ids.add(s[1]);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0x02);
        for (Map.Entry<Integer, List<Integer>> group : byType.entrySet()) {
            List<Integer> ids = group.getValue();
            for (int start = 0; start < ids.size(); start += 255) {
                int count = Math.min(255, ids.size() - start);
                data.write(group.getKey());
                data.write(count);
                for (int i = start; i < start + count; i++) {
                    int id = ids.get(i);
                    data.write(id >>> 24);
                    data.write(id >>> 16);
                    data.write(id >>> 8);
                    data.write(id);
                }
            }
        }
        return frame(0x70, data.toByteArray());
    }

    private byte[] update(byte[] p) {
        int step = p.length > 1 ? p[1] & 0xFF : 0;
        if (step == 0x01) {
            if (p.length < 8 || bigEndian(p, 4, 4) <= 0) {
                return frame(0xFA, bytes(0x01, 0x01));
            }
            int model = p[3] & 0xFF;
            if (model != 0 && model != familyCode()) {
                return frame(0xFA, bytes(0x01, 0x07));
            }
            update = new Update();
            update.target = p[2] & 0xFF;
            update.size = bigEndian(p, 4, 4);
            return frame(0xFA, bytes(0x01, 0x00));
        }
        if (step == 0x02 && p.length >= 4) {
            int index = bigEndian(p, 2, 2);
            int status;
            if (update == null) {
                status = 0x06;
            } else if (index != update.nextBlock) {
                status = 0x02;
            } else if (update.image.size() + p.length - 4 > update.size) {
                status = 0x03;
            } else {
                update.image.write(p, 4, p.length - 4);
                update.nextBlock++;
                status = 0x00;
            }
            return frame(0xFA, bytes(0x02, index >> 8, index, status));
        }
        if (step == 0x03 && p.length >= 6) {
            int status;
            if (update == null) {
                status = 0x06;
            } else if (update.image.size() != update.size) {
                status = 0x04;
            } else {
                byte[] image = update.image.toByteArray();
                int sum = 0;
                for (byte b : image) {
                    sum += b & 0xFF;
                }
                if (sum != bigEndian(p, 2, 4)) {
                    status = 0x05;
                } else {
                    images.put(update.target, image);
                    if (p.length > 6) {
                        versions.put(update.target, new String(p, 6, p.length - 6, StandardCharsets.US_ASCII));
                    }
                    status = 0x00;
                }
                update = null;
            }
            return frame(0xFA, bytes(0x03, status));
        }
        return null;
    }

    /** The family digits of the serial (characters 6-7) read as hex, -1 if there are none. */
    private int familyCode() {
        try {
            return Integer.parseInt(serial.substring(6, 8), 16);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- links ----

    /** Collects the bytes of one link into frames and sends back the answers. */
    private class FrameReader {
        private byte[] pending = new byte[0];
        private long lastData;

        void feed(byte[] data, int offset, int length, Consumer<byte[]> out) {
            long now = System.currentTimeMillis();
            // the rest of a frame that never came is dropped
            if (now - lastData > 1000) {
                pending = new byte[0];
            }
            lastData = now;
            byte[] joined = new byte[pending.length + length];
            System.arraycopy(pending, 0, joined, 0, pending.length);
            System.arraycopy(data, offset, joined, pending.length, length);
            int start = 0;
            while (joined.length - start >= 2) {
                if ((joined[start] & 0xFF) != HEAD || (joined[start + 1] & 0xFF) != HEAD) {
                    start++;
                    continue;
                }
                if (joined.length - start < 4) {
                    break;
                }
                int total = bigEndian(joined, start + 2, 2) + 5;
                if (joined.length - start < total) {
                    break;
                }
                if ((joined[start + total - 1] & 0xFF) != TAIL) {
                    start++;
                    continue;
                }
                byte[] request = new byte[total];
                System.arraycopy(joined, start, request, 0, total);
                start += total;
                byte[] reply = answer(request);
                if (reply != null) {
                    out.accept(reply);
                }
            }
            pending = new byte[joined.length - start];
            System.arraycopy(joined, start, pending, 0, pending.length);
        }
    }

    /**
     * Plugs the box in by USB: returns a UsbDevice with this vendor/product id (interfaces and
     * bulk endpoints as the USB-serial chip has them) whose bulk data reaches this box. The host
     * side still has to list the device (Robolectric: ShadowUsbManager.addOrUpdateUsbDevice).
     */
    public synchronized UsbDevice plugInUsb(int vendorId, int productId) {
        if (usbDevice != null) {
            UsbWire.unplug(usbDevice);
        }
        UsbConfiguration configuration = new UsbConfiguration(1, "VCI", 0x80, 50);
        if (vendorId == 0x0403) {
            UsbInterface data = new UsbInterface(0, 0, "VCI", UsbConstants.USB_CLASS_VENDOR_SPEC, 0xFF, 0xFF);
            data.setEndpoints(new Parcelable[]{
                    new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                    new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
            configuration.setInterfaces(new Parcelable[]{data});
        } else {
            UsbInterface control = new UsbInterface(0, 0, "VCI", UsbConstants.USB_CLASS_COMM, 2, 1);
            control.setEndpoints(new Parcelable[]{
                    new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
            UsbInterface data = new UsbInterface(1, 0, "VCI", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
            data.setEndpoints(new Parcelable[]{
                    new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                    new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
            configuration.setInterfaces(new Parcelable[]{control, data});
        }
        String name = String.format("/dev/bus/usb/001/%03d", deviceNumber++);
        usbDevice = new UsbDevice.Builder(name, vendorId, productId,
                vendorId == 0x0403 ? 0 : UsbConstants.USB_CLASS_COMM, 0, 0,
                "Stand-in", "VCI", "1.00", new UsbConfiguration[]{configuration}, serial,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return StandInVci.this.getSerial();
                    }
                });
        final FrameReader reader = new FrameReader();
        UsbWire.plug(usbDevice, new UsbWire.Device() {
            @Override
            public void received(byte[] data, int offset, int length, UsbWire.Link link) {
                synchronized (reader) {
                    reader.feed(data, offset, length, reply -> send(() -> link.send(reply)));
                }
            }
        });
        return usbDevice;
    }

    /** Unplugs the USB device made by plugInUsb (the host side has to drop it from its list too). */
    public synchronized void unplugUsb() {
        if (usbDevice != null) {
            UsbWire.unplug(usbDevice);
            usbDevice = null;
        }
    }

    /**
     * Serves one stream link, e.g. the two ends of a Bluetooth socket: reads frames from
     * fromHost and writes the answers to toHost, on its own daemon thread, until fromHost ends.
     */
    public Thread serve(final InputStream fromHost, final OutputStream toHost) {
        Thread thread = new Thread("StandInVci-serve") {
            public void run() {
                FrameReader reader = new FrameReader();
                byte[] buffer = new byte[4096];
                while (true) {
                    int n;
                    try {
                        n = fromHost.read(buffer);
                    } catch (IOException e) {
                        // A pipe whose last writer thread ended; a new writer may come.
                        if ("Write end dead".equals(e.getMessage()) || "Pipe broken".equals(e.getMessage())) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException ie) {
                                return;
                            }
                            continue;
                        }
                        return;
                    }
                    if (n < 0) {
                        return;
                    }
                    reader.feed(buffer, 0, n, reply -> send(() -> {
                        try {
                            toHost.write(reply);
                            toHost.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }));
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}

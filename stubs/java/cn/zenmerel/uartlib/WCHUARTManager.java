/*
 * Unlike the WCH library, which drives each port of a multi-port chip, this stub opens one
 * interface per device and treats it as a single port, so openDevice gives 1 and the serialNumber
 * arguments select nothing. When UsbWire holds a link for the device, reads, writes and the line
 * baud go to that link instead of the USB endpoints.
 */
package cn.zenmerel.uartlib;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import cn.zenmerel.uartlib.chip.ChipInfo;
import cn.zenmerel.uartlib.chipImpl.UsbTransfer;
import cn.zenmerel.uartlib.chipImpl.type.ChipType2;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.exception.NoPermissionException;
import cn.zenmerel.uartlib.exception.UartLibException;

import com.obvefen.stub.usb.UsbWire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WCH uart library's WCHUARTManager: opens the WCH USB-serial chips registered
 * by vendor/product id and moves data over their bulk endpoints (writes through UsbTransfer).
 * Line settings go out as the CDC class requests SET_LINE_CODING and SET_CONTROL_LINE_STATE (RTS
 * follows the flow-control flag). When a device-side stand-in is plugged in for the device
 * (UsbWire), the data goes to it instead.
 */
public class WCHUARTManager {

    private static final int REQTYPE_CLASS_OUT = UsbConstants.USB_TYPE_CLASS | 0x01;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int READ_WAIT_MILLIS = 10;

    private static WCHUARTManager sInstance;
    private static final Map<Integer, ChipType2> sChipTypes = new HashMap<>();

    private UsbManager mUsbManager;
    private final Map<String, OpenChip> mOpen = new HashMap<>();

    private static class OpenChip {
        UsbDeviceConnection connection;
        UsbInterface usbInterface;
        UsbEndpoint in;
        ChipInfo chipInfo;
    }

    public static synchronized WCHUARTManager getInstance() {
        if (sInstance == null) {
            sInstance = new WCHUARTManager();
        }
        return sInstance;
    }

    public synchronized void init(Application application) {
        mUsbManager = (UsbManager) application.getSystemService(Context.USB_SERVICE);
    }

    public static synchronized void addNewHardwareAndChipType(int vendorId, int productId, ChipType2 chipType) {
        sChipTypes.put((vendorId << 16) | productId, chipType);
    }

    private static synchronized ChipType2 chipTypeOf(UsbDevice device) {
        return sChipTypes.get((device.getVendorId() << 16) | device.getProductId());
    }

    /** Opens the chip; returns the number of serial ports it has. */
    public synchronized int openDevice(UsbDevice device) throws ChipException, NoPermissionException, UartLibException {
        if (mUsbManager == null) {
            throw new UartLibException("WCHUARTManager not initialised");
        }
        if (device == null || chipTypeOf(device) == null) {
            throw new ChipException("unsupported device " + (device == null ? null : device.getDeviceName()));
        }
        if (!mUsbManager.hasPermission(device)) {
            throw new NoPermissionException("no permission for " + device.getDeviceName());
        }
        if (mOpen.containsKey(device.getDeviceName())) {
            return 1;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in == null || out == null) {
                continue;
            }
            UsbDeviceConnection connection = mUsbManager.openDevice(device);
            if (connection == null) {
                throw new UartLibException("cannot open " + device.getDeviceName());
            }
            if (!connection.claimInterface(usbInterface, true)) {
                connection.close();
                throw new ChipException("cannot claim interface " + i);
            }
            OpenChip chip = new OpenChip();
            chip.connection = connection;
            chip.usbInterface = usbInterface;
            chip.in = in;
            // Only one OUT endpoint is recorded, at port index 0, so every serial port number the
            // caller passes ends up on this same endpoint.
            chip.chipInfo = new ChipInfo(Collections.singletonList(new ChipInfo.EndpointInfo(0, out)));
            mOpen.put(device.getDeviceName(), chip);
            return 1;
        }
        throw new ChipException("no data endpoints on " + device.getDeviceName());
    }

    /** The attached devices registered as WCH chips. */
    public synchronized ArrayList<UsbDevice> enumDevice() {
        ArrayList<UsbDevice> devices = new ArrayList<>();
        if (mUsbManager != null) {
            for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                if (chipTypeOf(device) != null) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    public synchronized boolean isConnected(UsbDevice device) {
        return device != null && mOpen.containsKey(device.getDeviceName());
    }

    public synchronized void disconnect(UsbDevice device) {
        OpenChip chip = mOpen.remove(device.getDeviceName());
        if (chip != null) {
            chip.connection.releaseInterface(chip.usbInterface);
            chip.connection.close();
        }
    }

    /** Closes every opened chip. */
    public synchronized void close(Context context) {
        for (String name : new ArrayList<>(mOpen.keySet())) {
            OpenChip chip = mOpen.remove(name);
            chip.connection.releaseInterface(chip.usbInterface);
            chip.connection.close();
        }
    }

    private synchronized OpenChip opened(UsbDevice device) throws ChipException {
        OpenChip chip = device == null ? null : mOpen.get(device.getDeviceName());
        if (chip == null) {
            throw new ChipException("the device isn't opened");
        }
        return chip;
    }

    /** What the chip has received on the serial port, or null when nothing arrived. */
    public byte[] readData(UsbDevice device, int serialNumber) throws ChipException {
        OpenChip chip = opened(device);
        byte[] buffer = new byte[4096];
        int n;
        UsbWire.Link link = UsbWire.of(device);
        if (link != null) {
            n = link.read(buffer, 0, buffer.length, READ_WAIT_MILLIS);
        } else {
            n = chip.connection.bulkTransfer(chip.in, buffer, buffer.length, READ_WAIT_MILLIS);
        }
        if (n <= 0) {
            return null;
        }
        byte[] data = new byte[n];
        System.arraycopy(buffer, 0, data, 0, n);
        return data;
    }

    /** Sends length bytes of data on the serial port; returns the number sent, negative on failure. */
    public int writeData(UsbDevice device, int serialNumber, byte[] data, int length, int timeout) throws ChipException {
        OpenChip chip = opened(device);
        UsbWire.Link link = UsbWire.of(device);
        if (link != null) {
            // On the link path the timeout argument is not used, and at most length bytes of data
            // go out.
            return link.write(data, 0, Math.min(data.length, length));
        }
        return UsbTransfer.writeToChipEndpoint(chip.connection, chip.chipInfo, serialNumber, data, length, timeout);
    }

    /** parity 0 none, 1 odd, 2 even, 3 mark, 4 space; flow raises RTS for hardware flow control. */
    public boolean setSerialParameter(UsbDevice device, int serialNumber, int baud, int dataBit, int stopBit,
                                      int parity, boolean flow) throws ChipException {
        OpenChip chip = opened(device);
        byte[] lineCoding = {
                (byte) baud, (byte) (baud >> 8), (byte) (baud >> 16), (byte) (baud >> 24),
                (byte) (stopBit == 2 ? 2 : 0), (byte) parity, (byte) dataBit};
        int index = chip.usbInterface.getId();
        if (chip.connection.controlTransfer(REQTYPE_CLASS_OUT, SET_LINE_CODING, 0, index,
                lineCoding, lineCoding.length, 1000) < 0
                || chip.connection.controlTransfer(REQTYPE_CLASS_OUT, SET_CONTROL_LINE_STATE,
                flow ? 0x3 : 0x1, index, null, 0, 1000) < 0) {
            throw new ChipException("setting serial parameters failed");
        }
        UsbWire.Link link = UsbWire.of(device);
        if (link != null) {
            link.setLineBaud(baud);
        }
        return true;
    }
}

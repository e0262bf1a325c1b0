/*
 * Static helpers around UsbDeviceConnection control and bulk transfers. The control helpers fix
 * the vendor request type and a default timeout. The bulk helpers log the outgoing bytes as text
 * before sending. writeToChipEndpoint finds an endpoint by index in ChipInfo and then hands the
 * send to bulkWrite.
 */
package cn.zenmerel.uartlib.chipImpl;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cn.zenmerel.uartlib.chip.ChipInfo;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.util.FormatUtil;
import cn.zenmerel.uartlib.util.LogUtil;

/**
 * Transfer data .
 */

public class UsbTransfer {
    /**
     * These are bmRequestType values as the USB standard lays them out: 0x80 sets the
     * device-to-host direction bit and 0x40 marks a vendor request, so OR-ing them gives the 0xc0
     * used by the IN helpers.
     */
    public final class ControlType{
        public final static int noFlags = 0x00;
        public final static int directionIn = 0x80;
        public final static int vendorOutType = 0x40;
        public final static int noIndex = 0x00;
    }

    //control OUT transfer
    public static int controlOut(UsbDeviceConnection connection, int request, int value, int index){
        // A vendor OUT request with no data stage (null buffer, length 0) and a fixed 200 ms
        // timeout; the controlTransfer result is returned unchanged, negative on failure.
        return connection.controlTransfer(ControlType.vendorOutType, request,
                value, index, null, 0, 200);
    }

    //control OUT transfer with timeout
    public static int controlOutWithTimeout(UsbDeviceConnection connection, int request, int value, int index, int timeout){
        return connection.controlTransfer(ControlType.vendorOutType, request,
                value, index, null, 0, timeout);
    }

    //control IN transfer (vendor request, device to host)
    public static int controlIn(UsbDeviceConnection connection, int request, int value, int index, byte[] buffer){
        // 0xc0 is directionIn | vendorOutType; buffer.length becomes the requested length, and the
        // timeout is fixed at 2000 ms.
        return connection.controlTransfer(0xc0, request,
                value, index, buffer, buffer.length, 2000);
    }

    //control IN transfer with timeout
    public static int controlInWithTimeout(UsbDeviceConnection connection, int request, int value, int index, byte[] buffer, int timeout){
        return connection.controlTransfer(0xc0, request,
                value, index, buffer, buffer.length, timeout);
    }

    /**
     * Returns bulkWrite's result, which is the byte count sent or negative on failure, or -1 when
     * no endpoint in the chip has the given index; a null connection throws before any lookup.
     */
    public static int writeToChipEndpoint(UsbDeviceConnection connection, ChipInfo chip, int dtoEndpoinIndex, byte[] data, int dataLength, int writeTimeout) throws ChipException {
        if (connection == null)
            throw new ChipException("the device isn't opened");
        for (ChipInfo.EndpointInfo endpoint : chip.getEndpoints()) {
            if (dtoEndpoinIndex == endpoint.getIndex()) {
                UsbEndpoint usbEndpoint = endpoint.getEndpoint();
                int packetSize = usbEndpoint.getMaxPacketSize();

                // The caller's length is capped by the array, e.g. a 100-byte array with
                // dataLength 64 sends 64 bytes, and dataLength 200 sends 100.
                int needSend = Math.min(data.length, dataLength);
                int packetCount = needSend / packetSize;
                byte[] flushData = new byte[packetSize];
                return bulkWrite(connection, usbEndpoint, data, needSend, writeTimeout);
            }
        }
        return -1;
    }

    /**
     * Sends the whole array and counts it a success only if every byte went; the length argument
     * is passed to bulkTransfer as its timeout in milliseconds.
     */
    public static boolean sendBulk(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data, int length) {
        LogUtil.log("try send:" + FormatUtil.bytesToString(data, data.length));
        if (connection.bulkTransfer(endpoint, data, data.length, length) == data.length) {
            LogUtil.log("send success");
            return true;
        } else {
            LogUtil.log("send fail");
            return false;
        }
    }

    public static boolean sendBulkWithLength(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data,int datalen, int timeout) {
        LogUtil.log("try send:" + FormatUtil.bytesToString(data, datalen));
        // Success means exactly datalen bytes were sent; a short or negative transfer counts as
        // failure.
        if (connection.bulkTransfer(endpoint, data, datalen, timeout) == datalen) {
            LogUtil.log("send success");
            return true;
        } else {
            LogUtil.log("send fail");
            return false;
        }
    }

    /**
     * Unlike sendBulk, the raw transfer result is returned, so callers can see a partial count.
     */
    public static int bulkWrite(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data,int datalen, int timeout) {
        LogUtil.log("try send:" + FormatUtil.bytesToString(data, datalen));
        return connection.bulkTransfer(endpoint, data, datalen, timeout);
    }
}

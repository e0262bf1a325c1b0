package cn.zenmerel.uartlib.chip;

import android.hardware.usb.UsbEndpoint;

import java.util.List;

/**
 * Stand-in for the WCH uart library's ChipInfo: an opened chip's data OUT endpoints, each with
 * the serial port index it serves.
 */
public class ChipInfo {

    public static class EndpointInfo {
        private final int index;
        private final UsbEndpoint endpoint;

        public EndpointInfo(int index, UsbEndpoint endpoint) {
            this.index = index;
            this.endpoint = endpoint;
        }

        public int getIndex() {
            return index;
        }

        public UsbEndpoint getEndpoint() {
            return endpoint;
        }
    }

    private final List<EndpointInfo> endpoints;

    public ChipInfo(List<EndpointInfo> endpoints) {
        this.endpoints = endpoints;
    }

    public List<EndpointInfo> getEndpoints() {
        return endpoints;
    }
}

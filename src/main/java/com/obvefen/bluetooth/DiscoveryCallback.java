package com.obvefen.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Receives discovery and pairing events for Bluetooth devices.
 */
public interface DiscoveryCallback {

    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onDeviceFound(BluetoothDevice device);

    void onDevicePaired(BluetoothDevice device);

    void onDeviceUnpaired(BluetoothDevice device);

    void onError(String message);
}

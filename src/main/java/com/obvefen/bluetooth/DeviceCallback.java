/*
 * Receives events from a Bluetooth device: plain message and error text, and connect failure,
 * disconnect and connect events carrying the BluetoothDevice.
 */
package com.obvefen.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface DeviceCallback {

    void onMessage(String message);

    void onError(String message);

    void onConnectError(BluetoothDevice device, String message);

    void onDeviceDisconnected(BluetoothDevice device, String message);

    void onDeviceConnected(BluetoothDevice device);

}

package com.obvefen.bluetooth;

/**
 * Receives the state changes of the phone's Bluetooth adapter.
 */
public interface BluetoothCallback {

    void onBluetoothTurningOn();

    void onBluetoothOn();

    void onBluetoothTurningOff();

    void onBluetoothOff();

    void onUserDeniedActivation();
}

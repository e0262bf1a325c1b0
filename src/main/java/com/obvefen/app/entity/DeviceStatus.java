package com.obvefen.app.entity;

/**
 * VCI 连接状态: USB or Bluetooth, connected or not.
 */
public enum DeviceStatus {
    UsbNoConn,
    UsbConn,
    BluetoothConn,
    BlueNoConn,
    BlueError
}

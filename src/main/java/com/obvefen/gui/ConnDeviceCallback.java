package com.obvefen.gui;

import com.obvefen.app.entity.DeviceStatus;

/**
 * Link events that ConnDevices passes on to the screen's presenter, with the resulting status.
 */
public interface ConnDeviceCallback {

    void connSucc(DeviceStatus deviceStatus);

    void connFaild(DeviceStatus deviceStatus);

    void connFaild(DeviceStatus deviceStatus, String msg);

    void connecting();
}

package com.obvefen.app.Interface;

import com.obvefen.app.entity.Battery;

/**
 * 电池状态回调: the battery icon (a drawable id) and the battery texts.
 */
public interface BatteryCallback {
    void setBatteryImage(int img);

    void setBattery(Battery battery);
}

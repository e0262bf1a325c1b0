/*
 * Declares what a base screen's presenter must do: debug setup, view setup from device status,
 * broadcast registration, immersive mode, dialogs, service unbinding and connecting by Bluetooth
 * name and address.
 */
package com.obvefen.app.activity.base;

import android.app.Dialog;

import com.obvefen.app.entity.DeviceStatus;

public interface BasePersenterInfo {

    void setDebugMode();

    void initBaseView(DeviceStatus deviceStatus);

    void registerBroadcastReceiver();

    void enableImmersiveMode();

    void showGlobalDia(final Dialog dialog);

    void showDia(Dialog dialog);

    void unBindService();

    void connectDevices(String btName, String btAddress);
}

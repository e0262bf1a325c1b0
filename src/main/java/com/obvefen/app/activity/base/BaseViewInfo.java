/*
 * Declares what a base screen's view must do: set the title and its colour, update the connection
 * and battery indicators, hide help and the previous/next buttons, refresh, and show or hide the
 * connect, Bluetooth, capture and activity dialogs.
 */
package com.obvefen.app.activity.base;

import android.app.Dialog;

import com.obvefen.app.entity.Battery;

public interface BaseViewInfo {
    void setTitle(String title);

    void setTitle(String title, int textColor);

    void setConnectionStatus(Integer imageRes);

    void setTitleHide();

    void hideHelp();

    Dialog showActiveDialog(String text, Integer flag);

    Dialog showActiveDialog(String firstLine);

    void dialogConnectShow();

    void showBluetoothDia();

    void dialogConnectHide();

    void bluetoothSettingPageHide();

    void showCaptureDia();

    void showDia(Dialog dialog);

    void setBatteryImage(Integer imageRes);

    void setBatteryObject(Battery battery);

    void reflashVci();

    void hidePrevNextBt();
}

package com.obvefen.gui;

/**
 * Events of the USB link to the VCI, reported by UsbCom.
 */
public interface UsbConnCallback {

    void connSuss();

    void connFaild();

    void connFaild(String errMsg);

    void usbInsertListen();
}

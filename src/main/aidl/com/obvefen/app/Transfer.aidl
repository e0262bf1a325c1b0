package com.obvefen.app;

/**
 * Link to the VCI, implemented in the app process (ConnDevices.transfer) and handed to
 * DiagService, whose ComJni passes it on to the diagnosis engine.
 */
interface Transfer {
    void purge();
    boolean setBaudRate(int iBaudRate);
    byte[] readFrame(int TimeOut);
    int sendData(in byte[] data, int len);
    byte[] recvData(int len);
    int IsWiredOrBluetooth();
}

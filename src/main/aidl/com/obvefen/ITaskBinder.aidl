package com.obvefen;

import com.obvefen.ITaskCallback;
import com.obvefen.app.Transfer;

/**
 * The diagnosis service (DiagService): starts the engine for a module folder and carries the
 * screen's answers into the engine's GUI buffer.
 */
interface ITaskBinder {
    boolean isTaskRunning();
    void stopRunningTask();
    void registerCallback(ITaskCallback cb);
    void setReflashDataDownload(String strMenuText);
    void registerTransferCallback(Transfer cb);
    void unregisterCallback(ITaskCallback cb);
    void unregisterTransferCallback(Transfer cb);
    boolean run(String path);
    void shutDownThread(boolean isKill);
    void setMenuValue(byte id);
    void setMenuDtcMulitValue(byte id);
    void setDtcValue(byte dtccount);
    void setVerValue(byte ButtonId);
    void setCdsSelectValue(byte ButtonId);
    void setFileHandleFinish(byte fileIndex);
    void setMsgBox(byte byId);
    void setCreateFileByPath(byte byId);
    void setMsgTitleText(String strTitleText);
    void setInputBox(byte okOrCancel, String url);
    void setFileBox(byte okOrCancel, String url);
    void setMenuExValue(byte ButtonId, in byte[] bufset);
    void setMenuCtrlValue(byte ButtonId, in String[] strListText);
    void setCdsValue(byte ButtonId);
    void setCdsUpdate(byte ButtonId);
    void setActValue(byte b);
    void setTaskID(long taskID);
    void setCurrentPath(String path);
    int getProcessPid();
    String getVersions();
    String getLogPath();
    boolean setBaudRate(int baudRate);
    byte[] read(int size);
    int write(in byte[] buffer);
    String getSN();
    void connectDevices();
}

package com.obvefen;

/**
 * GUI callbacks of a diagnosis session: the engine (through ComJni) calls them, the diagnosis
 * screen (DataesShowActivity.DataesCallBack) implements them. Not oneway: several results go
 * back to the engine.
 */
interface ITaskCallback {
    void MsgReflashProgress(String msg);
    void FileParam(String szP, String szV, String szHP, String szMemo);
    byte FileHandleFinish2(String szLocalPath, String szFilePath);
    boolean FileHandleFinish(int finishtmpFlag, String szPath);
    boolean CreateFileByPath(String szPath);
    boolean GetLowerMachineInformationInit(int nType);
    boolean ReflashDataDownload(String pType, String pFileName, String szLocalPath);
    String ReflashDataDownload2(String ketword, String path);
    void MsgTitleText(String pszTitleText);
    void MsgTitleText1(int dwTaskId);
    void MsgTitleText2(int dwTaskId);
    byte MsgShowMessage(String pszMessage, byte bMode, long dwColor);
    boolean MenuExInit(int nMenuNum);
    boolean MenuExAdd(in String[] vecpszMenu, long nType);
    boolean MenuExShow();
    boolean MenuCtrlInit();
    boolean MenuCtrlAdd(String pszMenu, long nCtrlFlag);
    boolean MenuCtrlAdd1(long nRow, long nColumn, long nCtrlType, in long[] vecColumnWidthRatio, in String[] vecShowText, long nCtrlFlag);
    boolean MenuCtrlAdd2(long nRow, long nColumn, in String[] vecShowText, long nCtrlFlag);
    boolean MenuCtrlShow();
    boolean DtcInit();
    boolean DtcAdd(String pszId, String pszDtc);
    boolean DtcInit1(int nItem, int nColumnWidth);
    boolean DtcAdd1(String pszId, String pszDtc, String pszContent);
    boolean DtcShow();
    boolean DtcMultiInit(int nColumns, in int[] vecColumnWidthRatio);
    boolean DtcMultiAdd(int nCurColumn, int nMenuRow);
    boolean DtcMultiAdd1(String pszContent, int row);
    boolean DtcMultiAdd2(String pszId, String pszDtc, int nCurColumn);
    boolean DtcMulitShow();
    boolean CdsSelectInit1(boolean initSort, int isShowItem);
    boolean CdsSelectInit2(boolean initSort, int nMaxChannel, int isShowItem);
    boolean CdsInit1(int max);
    boolean GuiOpen();
    boolean GuiClose();
    boolean MenuInit();
    boolean MenuAdd(String szMenu);
    boolean MenuShow();
    boolean ListInit();
    boolean Listadd(String szName, String szValue);
    boolean ListShow();
    boolean VerInit();
    boolean VerAdd(String szName, String szValue);
    boolean VerShow();
    boolean CdsSelectInit(boolean stream);
    boolean CdsSelectAdd(String szName, String szMin);
    boolean CdsSelectShow();
    byte[] CdsSelectGetItem();
    boolean CdsInit();
    boolean CdsAdd1(int wIndex, String Value, String szUnit);
    boolean CdsAdd2(String szCdsName, String pszValue, String pszUnit);
    byte CdsShow();
    boolean ActAddButton(String pbId, String pszText, byte bStatus);
    boolean ActAddPrompt(String pszText);
    boolean ActInit();
    boolean ActAdd(String id, String pszValue, String pszUnit);
    byte ActShow();
    byte MsgShowMessageImage(String pnMessage, String pnImageID, byte bMode);
    byte MsgInputBox(String pszMsg, String pszTip, byte bMode, String pszMin, String pszMax);
    void CloseDialogWait();
    void TaskStatus(boolean state);
    byte FileDialog(boolean bOpen, String pnFilter, String szPath);
    boolean SendDiagnoseQuitMsg2Display();
    int MessageBox(String szText, String szCaption, long uType);
    int getProductType();
    boolean setBaudRate(int rate);
    void LoadVdiStatus(boolean state);
}

package com.obvefen.app.entity;

/**
 * 列表数据类型
 */
public enum DataLength {
    /**
     * Reordering these constants changes their ordinal() and values() positions. Add new ones at
     * the end.
     */
    VERSIONINFO, FAULTCODE, FAULTCODE2, DATAFLOW3,DATAFLOW2,ACTIONTEST, ONELINE, TEXT_COMBOX, INPUT_TEXT, TEXT_RADIO2,TEXT_INPUT,TEXT_INPUT_TEXT,TEXT_BUTTON,MULTI_TEXT,MULTI_TITLE;
    //VERSIONINFO->版本信息   FAULTCODE>故障码
    //ONELINE->只有一行文字无点击
    //TEXT_COMBOX ->只有下拉框
    //INPUT_TEXT->输入框 左侧文字
    //TEXT_RADIO2->右侧是两个RADIO
    //TEXT_INPUT->输入框
    //TEXT_INPUT_TEXT->输入框和文字
    //TEXT_BUTTON->按钮
    //dataflow2 以"——"为分割线，后面为解码数据
}

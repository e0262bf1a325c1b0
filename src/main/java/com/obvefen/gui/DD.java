/*
 * Holds the numeric constants for parameters, data directions, form types and per-form action
 * codes passed to the diagnosis side. A form type says which screen a message concerns, and a
 * separate small action code says what to do with it. Most forms reuse the shared FORM_ACT_* codes
 * (1, 2, 3), so an action value only has meaning together with its form type. Several values are
 * computed from others by offsets, so changing a base constant also moves every constant derived
 * from it.
 */
package com.obvefen.gui;

/**
 * Every field is a compile-time constant, so Java copies the values into the classes that use
 * them; after a change, those classes must be recompiled.
 */
public class DD {
    // Data Director Data Define
    // Uart 设备
    public static final long PARAM_COM = 0x10000002;
    // Gui
    // COM 设置
    public static final long PARAM_GUI = 0x10000001;
    // GUI 根目录
    public static final long PARAM_GUI_ROOT_PATH = 0xFFFF0010L;
    // 任务ID号
    public static final long PARAM_GUI_TASK_ID_BEGIN = 0xFFFF0001L;
    /**
     * Like the other 0xFFFF... parameters, this one has an L suffix to keep it a positive long.
     * Without the suffix, 0xFFFF0002 would be a negative int, and it would stay negative when
     * widened to long.
     */
    public static final long PARAM_GUI_TASK_ID_END = 0xFFFF0002L;
    // 数据流向
    public static final long DIRECTION_GUI2VDI = 1;
    public static final long DIRECTION_VDI2GUI = 2;
    // windows 消息
    public static final long WM_USER = 0x0400;
    public static final long MB_YES = 0x007E;
    public static final long MB_NO = 0x007F;

    // form offset
    public static final long FORM_MENU = 1;

    public static final long FORM_VER = 5;

    public static final long FORM_MAIN = 7;

    public static final long FORM_LIST = 13;

    public static final long FORM_GUI_OPEN = 16;

    public static final long FORM_GUI_CLOSE = 17;

    public static final long FORM_CREATEFILE = 48;

    public static final long FORM_BAUD_RATE_CHANGE = 50;

    public static final long FORM_FILE_FINISH = 54;

    public static final long FORM_PIN_VOLTAGE = 55;

    public static final long FORM_QUIT = 112;

    public static final long FORM_INPUT = 65;

    public static final long FORM_FILEDIALOG = 96;

    /**
     * FORM_MSG, FORM_INPUT and FORM_TITLE use 64, 65 and 66. A new form type must avoid every
     * value already taken, including derived ones such as FORM_MENU_EX (15),
     * FORM_REFALSE_DATA_DOWNLOAD (49) and FORM_DTC_MULTI (51).
     */
    public static final long FORM_MSG = 64;

    public  static final long FORM_TITLE=66;

    public static final long FORM_WEB = 80;

    // common id
    public static final long FORM_ACT_INIT = 1;
    public static final long FORM_ACT_ADD = 2;
    public static final long FORM_ACT_SHOW = 3;
    public static final long FORM_ACT_ADD_BUTTON = 4;
    public static final long FORM_ACT_ADD_PROMPT = 5;
    public static final long FORM_ACT = 6;

    /**
     * These are aliases of the shared codes rather than new numbers, so FORM_MENU_INIT,
     * FORM_VER_INIT and FORM_LIST_INIT all equal 1.
     */
    public static final long FORM_MENU_INIT = FORM_ACT_INIT;
    public static final long FORM_MENU_ADD = FORM_ACT_ADD;
    public static final long FORM_MENU_SHOW = FORM_ACT_SHOW;

    /**
     * The _W constants here are int, while the form and action codes are long, so any arithmetic
     * that mixes them widens to long.
     */
    public static final long FORM_MENU_CTRL = 52;
    public static final long FORM_MENU_CTRL_INIT = FORM_ACT_INIT;
    public static final long FORM_MENU_CTRL_ADD = FORM_ACT_ADD;
    public static final long FORM_MENU_CTRL_SHOW = FORM_ACT_SHOW;
    public static final int FORM_MENU_CTRL_ADD_W1 = 1;
    public static final int FORM_MENU_CTRL_ADD_W2 = 2;
    public static final int FORM_MENU_CTRL_ADD_W3 = 3;

    /**
     * Follows FORM_MENU: 1 + 14 gives 15.
     */
    public static final long FORM_MENU_EX = FORM_MENU + 14;
    public static final long FORM_MENU_EX_INIT = FORM_ACT_INIT;
    public static final long FORM_MENU_EX_ADD = FORM_ACT_ADD;
    public static final long FORM_MENU_EX_SHOW = FORM_ACT_SHOW;

    public static final long FORM_VER_INIT = FORM_ACT_INIT;
    public static final long FORM_VER_ADD = FORM_ACT_ADD;
    public static final long FORM_VER_SHOW = FORM_ACT_SHOW;

    public static final long FORM_DTC = 2;
    public static final long FORM_DTC_INIT = FORM_ACT_INIT;
    public static final long FORM_DTC_ADD = FORM_ACT_ADD;
    /**
     * Derived from the form type FORM_DTC, not from the action codes: 2 + 16 gives 18.
     */
    public static final long FORM_DTC_ADD1 = FORM_DTC + 16;
    public static final long FORM_DTC_SHOW = FORM_ACT_SHOW;
    public static final long FORM_DTC_INIT_W0 = 0;
    public static final long FORM_DTC_INIT_W6 = 6;

    public static final long FORM_LIST_INIT = FORM_ACT_INIT;
    public static final long FORM_LIST_ADD = FORM_ACT_ADD;
    public static final long FORM_LIST_SHOW = FORM_ACT_SHOW;

    public static final long FORM_COMMAND = 0x20;
    public static final long FORM_FILEPARAM = 0x61;
    public static final long FORM_DIESEL = 0x08;
    public static final long FORM_SOCKET = 0x35;

    /**
     * Tied to FORM_FILE_FINISH: 54 - 3 gives 51, so moving that constant moves this one too.
     */
    public static final long FORM_DTC_MULTI = FORM_FILE_FINISH - 3;
    public static final long FORM_DTC_MULTI_INIT = FORM_ACT_INIT;
    public static final long FORM_DTC_MULTI_ADD = FORM_ACT_ADD;
    public static final long FORM_DTC_MULTI_SHOW = FORM_ACT_SHOW;
    public static final long FORM_DTC_MULTI_INIT_W0 = 0;
    public static final long FORM_DTC_MULTI_INIT_W1 = 1;
    public static final int FORM_DTC_MULTI_ADD_W0 = 0;
    public static final int FORM_DTC_MULTI_ADD_W1 = 1;
    public static final int FORM_DTC_MULTI_ADD_W2 = 2;

    public static final long FORM_CDS_SELECT = 3;
    public static final long FORM_CDS_SELECT_INIT = FORM_ACT_INIT;
    public static final long FORM_CDS_SELECT_ADD = FORM_ACT_ADD;
    public static final long FORM_CDS_SELECT_SHOW = FORM_ACT_SHOW;
    /**
     * 3 + 1 gives 4, the same number as the form type FORM_CDS_SHOW and as FORM_ACT_ADD_BUTTON, so
     * the value alone cannot identify it.
     */
    public static final long FORM_CDS_SELECT_GET_ITEM = FORM_CDS_SELECT + 1;
    public static final long FORM_CDS_SELECT_INIT_W0 = 0;
    public static final long FORM_CDS_SELECT_INIT_W2 = 2;
    public static final long FORM_CDS_SELECT_INIT_W3 = 3;


    public static final long FORM_CDS_SHOW = 4;
    public static final long FORM_CDS_SHOW_SHOW = 3;
    public static final long FORM_CDS_SHOW_INIT = 1;
    public static final long FORM_CDS_SHOW_ADD1 = 2;
    public static final long FORM_CDS_SHOW_ADD2 = 4;
    public static final long FORM_CDS_SHOW_INIT_W0 = 0;
    public static final long FORM_CDS_SHOW_INIT_W1 = 1;

    /**
     * Both ids fit in an unsigned byte; cast to Java's signed byte, 255 becomes -1 and 253 becomes
     * -3.
     */
    public static final long ID_CDS_VIEW = 253;
    public static final long ID_MENU_BACK = 255;


    public static final long FORM_REFALSE_DATA_DOWNLOAD = FORM_CREATEFILE + 1;
    public static final long FORM_BMP = 9;

    // msgbox type define
    public static final long MSG_MB_OK = 1;
    public static final long MSG_MB_YESNO = 2;
    public static final long MSG_MB_NOBUTTON = 3;

    // input type
    public static final long INPUT_MODE_DEC = 1;
    public static final long INPUT_MODE_HEX = 2;
    public static final long INPUT_MODE_VIN = 3;
    public static final long INPUT_MODE_ALL = 16;

    public static final long MSG_MAIN_EPA2015 = 1224;
    public static final long MSG_WAIT_EPA2015 = 1324;
    /**
     * Shares the value 0x10000002 with PARAM_COM, so the two can only be told apart by where they
     * are used.
     */
    public static final long MSG_WAIT_WINDOW_CLOSE = 0x10000002;
}

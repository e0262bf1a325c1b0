package com.obvefen.app.utils;

import android.content.Context;

import com.obvefen.app.weight.DialogInfo;
import com.obvefen.gui.ConnDevices;

/**
 * 持续显示的提示框: the box shown while a diagnosis is loading (mode 3: no buttons, home icon). It
 * stays up until the engine closes it or shows its next message, which reuses this same box.
 */
public class ContinueShowOnes extends DialogInfo {

    public ContinueShowOnes(Context context, String lpszMsg, byte bMode, ConnDevices iTaskBinder) {
        super(context, lpszMsg, bMode, iTaskBinder);
    }
}

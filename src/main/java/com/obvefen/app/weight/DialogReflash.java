/*
 * Asks for confirmation before opening a module screen. Cancel just closes the dialog, while ok
 * turns off the debug flag in LogUtils, closes the dialog and starts ModuleActivity with a path
 * extra.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.R;
import com.obvefen.app.activity.ModuleActivity;
import com.obvefen.app.utils.LogUtils;

public class DialogReflash extends BaseDialog {
    Context context;

    public DialogReflash(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reflash);
        ButterKnife.bind(this);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup viewGroup = this.findViewById(R.id.anime);
    }

    @OnClick({R.id.prompt_ok, R.id.prompt_cal})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prompt_cal:
                dismiss();
                break;
            case R.id.prompt_ok:
                // The static flag is cleared before the activity starts, so it already reads false
                // there.
                LogUtils.isDebug=false;
                dismiss();
                Intent intent = new Intent();
                intent.putExtra("path", "obvefen/Diagnosis/Reflash");
                // setClass returns the same intent, so the path extra set above travels with it.
                context.startActivity(intent.setClass(context, ModuleActivity.class));
                break;
        }
    }

}

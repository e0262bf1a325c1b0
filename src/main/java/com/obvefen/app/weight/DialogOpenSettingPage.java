/*
 * Shows a modal prompt whose title text is passed in, and reports through a CallBack which of its
 * two image buttons was tapped. onCreate inflates the layout and binds the views that onClick
 * relies on. The dialog cannot be closed by tapping outside or by back, so only the two buttons
 * end it.
 */
package com.obvefen.app.weight;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.R;

public class DialogOpenSettingPage extends BaseDialog {

    private String lpText;

    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.prompt_ok)
    ImageView promptOk;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    Context context;
    CallBack callBack;

    public DialogOpenSettingPage(Context context, String lpText, CallBack callBack) {
        super(context);
        this.lpText = lpText;
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View custom = LayoutInflater.from(context).inflate(R.layout.dialog_active, null);
        this.setContentView(custom);
        ButterKnife.bind(this);

        inputTitle.setText(lpText);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @OnClick({R.id.prompt_ok,R.id.prompt_cal})
    public void onClick(View view) {
        // The dialog is dismissed before the callback runs, so onOk or onCancel receives a dialog
        // that is already dismissed. With a null callback the tap only closes the dialog.
        dismiss();
        switch (view.getId()) {
            case R.id.prompt_cal:
                if (callBack != null) callBack.onCancel(this);
                break;
            case R.id.prompt_ok:
                if (callBack != null) callBack.onOk(this);
                break;
        }
    }

    //打开设置页面
    private void startAppSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.com.obvefen.bluetooth.BluetoothSettings");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Implemented by the caller; one of the two methods is called per button tap, after the
     * dismiss.
     */
    public interface CallBack {
        void onOk(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}

/*
 * Asks whether to connect the VCI. It reuses the dialog_exit layout with its own text, and
 * ButterKnife sends both icon clicks to onClick. There OK closes the dialog and asks the hosting
 * activity's getBasePersoner object to connect; cancel only closes.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;

/**
 * 设备未连接提示. OK starts a connection the same way as the connection icon (USB first, then the
 * stored or only paired Bluetooth VCI, else the device picker); cancel only closes.
 */
public class DialogDeviceStatus extends BaseDialog {
    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.prompt_ok)
    ImageView ok;
    @BindView(R.id.prompt_cal)
    ImageView cancle;

    public DialogDeviceStatus(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        // Bound after setContentView, because the views must already exist.
        ButterKnife.bind(this);
        inputTitle.setText("VCI设备未连接，点击确定连接设备");
        setCanceledOnTouchOutside(false);
    }

    @OnClick({R.id.prompt_ok, R.id.prompt_cal})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prompt_ok:
                dismiss();
                // A connection is started only when the dialog's context is a BaseActivity whose
                // getBasePersoner is non-null; in every other case OK just closes the dialog.
                if (context instanceof BaseActivity && ((BaseActivity) context).getBasePersoner() != null) {
                    ((BaseActivity) context).getBasePersoner().connectDevices("", "");
                }
                break;
            case R.id.prompt_cal:
                dismiss();
                break;
        }
    }
}

/*
 * Modal dialog that shows one caller-supplied text in its title view and closes when either of its
 * two buttons is tapped. The text is stored by the constructor and only written to the view in
 * onCreate, after ButterKnife has bound the fields.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.R;

public class DialogDtcInfo extends BaseDialog {

    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.prompt_ok)
    TextView ok;
    @BindView(R.id.prompt_cal)
    TextView cancle;
    ClickCallback clickCallback;
    private String data;
    Context context;

    public DialogDtcInfo(Context context, String lpText, ClickCallback clickCallback) {
        super(context);
        this.data = lpText;
        this.clickCallback = clickCallback;
    }

    public DialogDtcInfo(Context context, String lpText) {
        super(context);
        this.data = lpText;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dtc_info);
        // Binding has to follow setContentView, because the generated binder looks the views up in
        // the window's decor view; inputTitle would still be null before this call.
        ButterKnife.bind(this);
        inputTitle.setText(data);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
    }

    @OnClick({R.id.prompt_ok,R.id.prompt_cal})
    public void onClick(View view) {
        // No button id has its own branch, so every bound click falls through to the dismiss
        // below.
        switch (view.getId()) {
            default:
                break;
        }

        this.dismiss();
    }

    public interface ClickCallback {
        void viewClick(int id);
    }
}

package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obvefen.app.R;

/**
 * 版权声明对话框. The caller sets dialog_copyright as content before show(); both buttons report
 * their id to the callback, which decides to accept (and dismiss) or to exit. Back and outside
 * touches do nothing.
 */
public class DialogCopyRight extends BaseDialog implements View.OnClickListener {
    ClickCallback clickCallback;

    public DialogCopyRight(Context context, ClickCallback clickCallback) {
        super(context);
        this.clickCallback = clickCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content set by the caller is kept; the notice layout is used only when none was set.
        if (findViewById(R.id.prompt_ok) == null) {
            setContentView(R.layout.dialog_copyright);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.prompt_ok).setOnClickListener(this);
        findViewById(R.id.prompt_cal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickCallback != null) {
            clickCallback.viewClick(v.getId());
        }
    }

    public interface ClickCallback {
        void viewClick(int id);
    }
}

/*
 * Confirmation dialog that shows the caller's text and reports which icon was pressed. ButterKnife
 * fills the bound fields in onCreate and routes both icon clicks to onClick, which closes the
 * dialog before calling the listener.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.R;

/**
 * Yes/no confirm (delete, overwrite, open settings): shows one text; prompt_ok calls onsure and
 * prompt_cal calls oncancle, each after the dialog is dismissed.
 */
public class DialogDelFile extends BaseDialog {
    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.prompt_ok)
    ImageView promptOk;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    /**
     * Called without a null check, so the constructor must be given a listener.
     */
    OnclickLisenter onclickLisenter;
    private String data;// 要显示的数据
    Context context;

    public DialogDelFile(Context context, String lpText, OnclickLisenter onclickLisenter) {
        super(context);
        this.data = lpText;
        this.onclickLisenter = onclickLisenter;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The dialog_active layout must contain input_title, prompt_ok and prompt_cal, because
        // binding fails on a missing required view.
        View view = inflater.inflate(R.layout.dialog_active, null);
        this.setContentView(view);
        // Must come after setContentView, since the views are looked up in the dialog's window.
        ButterKnife.bind(this);
        inputTitle.setText(data);
        this.setCanceledOnTouchOutside(false);
    }

    @OnClick({R.id.prompt_cal, R.id.prompt_ok})
    public void onClick(View v) {
        // Dismissed first, so the dialog is already closed when either listener method runs.
        DialogDelFile.this.dismiss();
        switch (v.getId()) {
            case R.id.prompt_ok:
                // 确定
                onclickLisenter.onsure();
                break;
            case R.id.prompt_cal:
                // 取消
                onclickLisenter.oncancle();
                break;
        }
    }

    public interface OnclickLisenter {
        void onsure();

        void oncancle();
    }
}

/*
 * Shows a caller-supplied text with an OK icon and a Cancel icon, and reports the choice through
 * OnclickLisenter. onCreate inflates and binds the layout. A click on either icon dismisses the
 * dialog before any callback runs. Touching outside the dialog does not close it.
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

public class DialogDownload extends BaseDialog {
    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.prompt_ok)
    ImageView promptOk;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    OnclickLisenter onclickLisenter;
    private String data;// 要显示的数据
    Context context;
    Integer type = 0;
    /**
     * Reporting constructor; type keeps its default of 0.
     */
    public DialogDownload(Context context, String lpText, OnclickLisenter onclickLisenter) {
        super(context);
        data = lpText;
        this.onclickLisenter = onclickLisenter;
        this.context = context;
    }

    public DialogDownload(Context context, String lpText, Integer type) {
        super(context);
        this.data = lpText;
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with the constructor's context. With a null root, the layout's top-level layout
        // parameters are not applied.
        View view = inflater.inflate(R.layout.dialog_active, null);
        this.setContentView(view);
        // Binding must follow setContentView, because inputTitle is null until ButterKnife has
        // found it.
        ButterKnife.bind(this);
        inputTitle.setText(data);
        this.setCanceledOnTouchOutside(false);

        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses first, then maps the clicked id to onsure or oncancle. Any other id does nothing
     * beyond the dismiss.
     */
    @OnClick({R.id.prompt_cal, R.id.prompt_ok})
    public void onClick(View v) {

        DialogDownload.this.dismiss();
        // The text-and-type constructor sets no listener; then either icon only closes the dialog.
        if (onclickLisenter == null) return;
        switch (v.getId()) {
            case R.id.prompt_ok:
                // 确定
                onclickLisenter.onsure();

                break;
            case R.id.prompt_cal:
                // 取消
                onclickLisenter.oncancle();
                DialogDownload.this.dismiss();
                break;
        }
    }

    /**
     * Receives one call per icon click, made after the dialog has already been dismissed.
     */
    public interface OnclickLisenter {
        void onsure();

        void oncancle();
    }

}

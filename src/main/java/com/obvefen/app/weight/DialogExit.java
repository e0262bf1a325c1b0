/*
 * Confirms leaving the app. OK notifies the optional callback, asks the application to finish its
 * activity and ends the process. Cancel only notifies the callback. Both branches then dismiss the
 * dialog, though the exit branch never gets that far.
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

import com.obvefen.app.LinyingApplication;
import com.obvefen.app.R;

public class DialogExit extends BaseDialog {
    @BindView(R.id.prompt_ok)
    ImageView ok;


    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.prompt_cal)
    ImageView cancle;

    private String data;// 要显示的数据
    ClickCallback clickCallback;
    Context context;

    /**
     * The callback gets the clicked icon's id before either branch acts on it.
     */
    public DialogExit(Context context, String lpText, ClickCallback clickCallback) {
        super(context);
        data = lpText;
        this.clickCallback = clickCallback;
    }
    /**
     * With no callback, both icons still do their work; only the notification is skipped.
     */
    public DialogExit(Context context, String lpText) {
        super(context);
        data = lpText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        ButterKnife.bind(this);
        inputTitle.setText(data);
        this.setCanceledOnTouchOutside(false);
    }

    @OnClick({R.id.prompt_cal, R.id.prompt_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prompt_ok:

                // Runs before the exit so the callback can act while the process is still alive.
                if (clickCallback != null) clickCallback.viewClick(R.id.prompt_ok);

                LinyingApplication.instance().finishActivity();
                // System.exit never returns normally, so the dismiss below is reached only from
                // the cancel branch.
                System.exit(0);
                break;
            case R.id.prompt_cal:

                if (clickCallback != null) clickCallback.viewClick(R.id.prompt_cal);
                break;
        }
        DialogExit.this.dismiss();
    }

    /**
     * Receives either R.id.prompt_ok or R.id.prompt_cal.
     */
    public interface ClickCallback {
        void viewClick(int id);
    }
}

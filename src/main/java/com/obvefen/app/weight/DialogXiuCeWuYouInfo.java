/*
 * Shows a modal layout of an image and tips text with a submit and a cancel image. Submit first
 * reports its view id through ClickCallback and then closes the dialog; cancel only closes it.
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

public class DialogXiuCeWuYouInfo extends BaseDialog {
    Context context;
    private View view;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    @BindView(R.id.prompt_sub)
    ImageView promptSub;
    @BindView(R.id.dia_image_url)
    ImageView dia_image;
    @BindView(R.id.dia_image_tips)
    TextView diaImageTips;

    ClickCallback clickCallback;

    public DialogXiuCeWuYouInfo(Context context,ClickCallback clickCallback) {
        super(context);
        this.context = context;
        this.clickCallback = clickCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in the view field. The bound images and tips text are filled
        // by ButterKnife.bind after the root is set as content.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_xiucewuyou_image_info, null);
        this.setContentView(view);
        ButterKnife.bind(this);
        this.setCanceledOnTouchOutside(false);
    }
    @OnClick({R.id.prompt_sub, R.id.prompt_cal})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.prompt_sub:
                // The callback receives the id of the submit view, so one ClickCallback can tell
                // this tap from others. It runs while the dialog is still showing.
                clickCallback.viewClick(R.id.prompt_sub);
                dismiss();
                break;
            case R.id.prompt_cal:
                dismiss();
                break;
        }
    }

    public interface ClickCallback{
        void viewClick(int id);
    }
}

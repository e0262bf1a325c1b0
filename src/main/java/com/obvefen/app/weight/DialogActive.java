/*
 * Shows the given text in a dialog that only its buttons can close, and decides what the OK button
 * does from type. A type of 0 opens SettingActivity with the CHANGE_ACCOUNT layout. A type of 1
 * opens the system date and time settings, and a type of 2 finishes the app's activities, clears
 * ActiveObject and ends the process. Types 2 and 3 hide the cancel button, and type 3 also hides
 * the home image.
 */
package com.obvefen.app.weight;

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

import com.obvefen.app.LinyingApplication;
import com.obvefen.app.R;
import com.obvefen.app.activity.SettingActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.SettingLayoutTypeEnum;

public class DialogActive extends BaseDialog {
    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.prompt_ok)
    ImageView promptOk;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    private String data;
    Context context;
    /**
     * Remains 0 when the two-argument constructor is used, so OK then opens the account settings.
     */
    Integer type=0;

    public DialogActive(Context context, String lpText) {
        super(context);
        this.data = lpText;
        this.context=context;
    }
    public DialogActive(Context context, String lpText,Integer type) {
        super(context);
        this.data = lpText;
        this.context=context;
        this.type = type;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is kept so that the home image, which has no bound field, can be found
        // below.
        View view=LayoutInflater.from(context).inflate(R.layout.dialog_active, null );
        setContentView(view);
        ButterKnife.bind(this);
        inputTitle.setText(data);
        // Neither a touch outside nor the back key closes the dialog, so the user must press one
        // of the buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if(type==2||type==3){
            promptCal.setVisibility(View.GONE);
        }
        if (type==3){
            ImageView home=view.findViewById(R.id.home);
            home.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick({R.id.prompt_ok, R.id.prompt_cal})
    public void onClick(View view) {
        // The dialog is dismissed before the chosen action runs, so it is gone even when the
        // process exits.
        dismiss();
        switch (view.getId()) {
            case R.id.prompt_ok:
                if(type==0) {
                    Intent i = new Intent().setClass(context,
                            SettingActivity.class);
                    i.putExtra("layoutType", SettingLayoutTypeEnum.CHANGE_ACCOUNT);
                    context.startActivity(i);
                }else if(type==1){
                    // The action given here is replaced by setAction below; the explicit component
                    // picks the system date and time settings screen.
                    Intent intent = new Intent("/");
                    ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.DateTimeSettings");
                    intent.setComponent(cm);
                    intent.setAction("android.intent.action.VIEW");
                    context.startActivity(intent);
                }else if(type==2 ){
                    // Activities are finished and the shared ActiveObject state is cleared before
                    // System.exit ends the process.
                    LinyingApplication.instance.finishActivity();
                    ActiveObject.getInstance().clear();
                    System.exit(0);
                }
                break;
            case R.id.prompt_cal:
                dismiss();
                break;
        }
    }
}

/*
 * Shows a non-cancellable progress dialog with two text lines and an endlessly sliding hint view.
 * setDes may be called at any time: its text is stored in fields and copied into the views when
 * they exist. The text is applied again each time the window gains focus, which is also when the
 * views are looked up and the animation is restarted. dismiss ends the animation before closing.
 */
package com.obvefen.app.weight;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obvefen.app.R;

public class DialogProgress extends BaseDialog {
    public OnclickListener onclickListener;
    String prostr = "";
    String desstr = "";
    public String pd = "0%";
    public String name = "";
    public DialogProgress(Context context) {
        super(context);
        mContext = context;
        this.setCanceledOnTouchOutside(false);
    }
    public TextView tv_pro;
    public TextView tv_des;
    public TextView tv_hide;
    public boolean IsRun=true;
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);

    }

    public Context mContext;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            initView();
            initEvent();
        }
    }

    public ObjectAnimator animators;
    private void initView() {
         tv_pro = findViewById(R.id.tv_pro);
         tv_des = findViewById(R.id.tv_des);
         tv_hide = findViewById(R.id.tv_hide);
        tv_pro.setText(prostr);
        tv_des.setText(desstr);
        // slides the hint view horizontally across its own width, endlessly; each regained focus
        // ends the last one before starting anew
        setStop();
        // The slide distance is read from the hint view's width at this moment; a view not yet
        // laid out reports a width of 0, which would leave it standing still.
        animators = ObjectAnimator.ofFloat(tv_hide, "translationX", 0f,tv_hide.getWidth());
        animators.setDuration(600);
        animators.setRepeatCount(ValueAnimator.INFINITE);
        animators.start();

    }

    private void initEvent() {

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Ending the animator first stops its infinite repeat before the dialog goes away.
        setStop();
        super.dismiss();

    }

    public void setStop(){
        if (animators!=null){
            animators.end();
        }
    }

    /**
     * The argument order is description first, then progress text. Both values are kept so
     * initView can restore them once the views are found.
     */
    public void setDes(String des,String pro){
        this.prostr = pro;
        this.desstr = des;
        if (tv_pro!=null){
            tv_pro.setText(pro);
        }
        if (tv_des!=null){
            tv_des.setText(des);
        }
    }

    public interface OnclickListener {
        void onClickType(int type);
    }
}

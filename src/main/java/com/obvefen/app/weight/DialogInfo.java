/*
 * Shows a message dialog with a title, a body and up to two buttons, and reports the button choice
 * to the service held by ConnDevices. The constructors only store the text and mode. onCreate
 * binds the views with ButterKnife and fills them through the three-argument setValueData, so the
 * two constructors without a title show an empty title and put the message in the body. The mode
 * picks the visible buttons and the icon on the home view, and it sets homeMode, which onClick
 * reads to choose between leaving for the main screen and taking a screenshot.
 */
package com.obvefen.app.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.LinyingApplication;
import com.obvefen.app.R;
import com.obvefen.app.utils.ScreenShot;
import com.obvefen.gui.ConnDevices;

public class DialogInfo extends BaseDialog {


    /**
     * Defaults to empty so that the constructors without a title still pass a non-null string to
     * setValueData.
     */
    private String title="";

    /**
     * Stays 0 unless mode 3 sets it to 1; a mode that matches no branch leaves the previous value
     * in place.
     */
    private Integer homeMode = 0;

    private View view;

    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.input_context)
    TextView inputContext;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    @BindView(R.id.prompt_sub)
    ImageView promptSub;
    @BindView(R.id.home)
    ImageView top_img;

    Context context;
    ConnDevices iTaskBinder;
    byte bMode;
    private Bitmap bitmap;
    private String data;


    public DialogInfo(Context context, String lpText, String lpCaption, long bMode, ConnDevices iTaskBinder) {
        super(context);
        this.data = lpText;
        this.context = context;
        // Narrowed to a byte, so 126 and 127 still match their branches, while 128, for example,
        // becomes -128 and matches none.
        this.bMode = (byte) bMode;
        this.iTaskBinder = iTaskBinder;
    }

    public DialogInfo(Context context, String lpszMsg, byte bMode, ConnDevices iTaskBinder) {
        super(context);
        this.data = lpszMsg;
        this.context = context;
        this.iTaskBinder = iTaskBinder;
        this.bMode = bMode;
    }
    public DialogInfo(Context context, String title, String lpszMsg, byte bMode, ConnDevices iTaskBinder) {
        super(context);
        this.title = title;
        this.data = lpszMsg;
        this.context = context;
        this.iTaskBinder = iTaskBinder;
        this.bMode = bMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_info, null);
        setContentView(view);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);

        // Without a title the body carries the whole message, so the body is centered.
        if(TextUtils.isEmpty(title)){
            inputContext.setGravity(Gravity.CENTER);
        }
        setValueData(title,data,bMode);
    }

    /**
     * input_title is bound here as well, but onClick has no branch for it, so a tap on the title
     * does nothing.
     */
    @OnClick({R.id.input_title, R.id.home, R.id.prompt_cal, R.id.prompt_sub})
    public void onClick(View view){
        try {
            int id = view.getId();
            if (R.id.home == id) {
                // homeMode is 1 only after mode 3. In that mode home returns to main and sends the
                // frame below. In every other mode home takes a screenshot. Either way, context
                // must be an Activity.
                if(null != homeMode && 1 == homeMode){
                    LinyingApplication.instance.playButtonVoice(1);
                    LinyingApplication.instance().finishActivityOutOfMain((Activity) context);
                    // send the fixed command frame to the device and read its reply
                    final ConnDevices devices = ConnDevices.instance(context);
                    // The frame is sent from the Runnable handed to runIOTaskQuene rather than in
                    // the click handler itself. dismiss is called as soon as runIOTaskQuene
                    // returns.
                    devices.runIOTaskQuene(new Runnable() {
                        @Override
                        public void run() {
                            devices.purge();
                            byte[] data = new byte[]{-91, -91, 0, 1, -47, 85};
                            devices.sendData(data, data.length);
                            devices.readFrame( 100);
                        }
                    });
                    dismiss();
                }else {
                    LinyingApplication.instance.playButtonVoice(2);
                    ScreenShot.init().captureScreenshot((Activity) context);
                }

            } else if (R.id.prompt_cal == id) {
                // 127 here and 126 below are the same values that select the modes showing only
                // prompt_cal or only prompt_sub.
                if(null != iTaskBinder)
                    iTaskBinder.getmService().setMsgBox((byte) 127);
                dismiss();
            } else if (R.id.prompt_sub == id) {
                if(null != iTaskBinder)
                    iTaskBinder.getmService().setMsgBox((byte) 126);
                dismiss();
            }
        } catch (RemoteException e) {
            // A RemoteException from setMsgBox skips dismiss, so the dialog stays open.
            e.printStackTrace();
        }
    }

    /**
     * Puts the message in the title and clears the body. Apart from that it follows the same mode
     * rules as the three-argument version below.
     */
    public void setValueData (String lpszMsg, byte bMode) {
        // Both buttons start hidden, so a mode that matches no branch, such as 0, and mode 3 both
        // show neither of them.
        promptCal.setVisibility(View.GONE);
        promptSub.setVisibility(View.GONE);
        // replace turns each backslash followed by n into a real line break, so a message with one
        // such pair is shown on two lines.
        inputTitle.setText(lpszMsg.replace("\\n", "\n"));
        inputContext.setText("");

        if (1 == bMode) {
            promptSub.setVisibility(View.VISIBLE);
            homeMode = 0;
            top_img.setImageResource(R.drawable.capture);
        } else if (2 == bMode) {
            promptCal.setVisibility(View.VISIBLE);
            promptSub.setVisibility(View.VISIBLE);
            homeMode = 0;
            top_img.setImageResource(R.drawable.capture);
        } else if (3 == bMode) {
            homeMode = 1;
            top_img.setImageResource(R.drawable.home2);
            inputTitle.setGravity(Gravity.CENTER);
        } else if (126 == bMode) {
            promptSub.setVisibility(View.VISIBLE);
            promptCal.setVisibility(View.GONE);
            homeMode = 0;
            top_img.setImageResource(R.drawable.capture);
        }else if (127 == bMode){
            promptCal.setVisibility(View.VISIBLE);
            homeMode = 0;
            top_img.setImageResource(R.drawable.capture);
        }
        // The length is measured before the replace, and gravity is only ever set to centered. A
        // 19-character message is therefore centered, while a 20-character one keeps the layout's
        // gravity unless mode 3 has already centered it.
        if (lpszMsg.length() < 20) {
            inputTitle.setGravity(Gravity.CENTER);
        }
    }

    /**
     * onCreate uses this version. title must not be null, because replace and length are called on
     * it.
     */
    public void setValueData (String title, String lpszMsg, byte bMode) {
        promptCal.setVisibility(View.GONE);
        promptSub.setVisibility(View.GONE);
        inputTitle.setText(title.replace("\\n", "\n"));
        // The body text is set exactly as given, without the backslash-n conversion that the title
        // gets.
        inputContext.setText(lpszMsg);

        if (1 == bMode) {
            promptSub.setVisibility(View.VISIBLE);
            homeMode = 0;
            top_img.setImageResource(R.drawable.capture);
        } else if (2 == bMode) {
            promptCal.setVisibility(View.VISIBLE);
            promptSub.setVisibility(View.VISIBLE);
            homeMode = 0;
            top_img.setImageResource(R.drawable.capture);
        } else if (3 == bMode) {
            homeMode = 1;
            top_img.setImageResource(R.drawable.home2);
            inputTitle.setGravity(Gravity.CENTER);
        } else if (126 == bMode) {
            promptSub.setVisibility(View.VISIBLE);
            promptCal.setVisibility(View.GONE);
            homeMode = 0;
            top_img.setImageResource(R.drawable.capture);
        }else if (127 == bMode) {
            promptCal.setVisibility(View.VISIBLE);
            homeMode = 0;
            top_img.setImageResource(R.drawable.capture);
        }
        if (title.length() < 20) {
            inputTitle.setGravity(Gravity.CENTER);
        }

    }

}

/*
 * Shows an image with a message and up to two buttons, and reports the button choice back through
 * ITaskBinder. Each constructor gets the bitmap up front, either decoded from a file path or taken
 * from a BitmapDrawable. onCreate then only has to bind the views with ButterKnife, set the text
 * and image, and let setValueData reveal buttons by mode. A prompt_cal tap sends 127 and a
 * prompt_sub tap sends 126 through setMsgBox before the dialog closes, while home closes it and
 * leaves for the main screen.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.utils.MGLog;
import com.briravo.utils.ToastUtil;
import com.obvefen.ITaskBinder;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DialogImageInfo extends BaseDialog {


    private Integer homeMode = 0;

    private View view;

    @BindView(R.id.dia_image_url)
    ImageView dia_image;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    @BindView(R.id.prompt_sub)
    ImageView promptSub;
    @BindView(R.id.dia_image_tips)
    TextView diaImageTips;
    @BindView(R.id.home)
    View home;

    String imagePath;
    Context context;
    byte uType;
    ITaskBinder iTaskBinder;
    long bMode;
    Bitmap bitmap;
    String lpText;


    public DialogImageInfo(Context context, String lpszMsg, String imagePath, long bMode, ITaskBinder iTaskBinder) {
        super(context);
        this.context = context;
        // The cast keeps only the low eight bits of bMode, so 126 stays 126 while 300 becomes 44.
        this.uType = (byte) bMode;
        this.iTaskBinder = iTaskBinder;
        this.lpText = lpszMsg;
        this.bMode = bMode;
        // A missing file is only logged and reported in a toast. bitmap stays null, and onCreate
        // then sets that null bitmap on the image view.
        if(!new File(imagePath).exists()){
            MGLog.i("imagePath:" + imagePath);
            ToastUtil.show(context.getString(R.string.image_url_not_found));
        }else{
            try {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(imagePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    public DialogImageInfo(Context context, String lpszMsg, Drawable imagedrawable, long bMode, ITaskBinder iTaskBinder) {
        super(context);
        this.context = context;
        this.uType = (byte) bMode;
        this.iTaskBinder = iTaskBinder;
        this.lpText = lpszMsg;
        this.bMode = bMode;
        // Only a BitmapDrawable works here; any other Drawable type throws ClassCastException.
        bitmap = ((BitmapDrawable)imagedrawable).getBitmap();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_image_info, null);
        setContentView(view);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);

        // lpText must not be null, because toString is called on it.
        diaImageTips.setText(lpText.toString());
        dia_image.setImageBitmap(bitmap);

        setValueData();
    }


    @OnClick({R.id.home, R.id.prompt_cal, R.id.prompt_sub})
    public void onClick(View view){
        try {
            int id = view.getId();
            // home closes the dialog first and then asks the application to finish activities back
            // to the main one, passing this dialog's context.
            if (id == R.id.home) {
                dismiss();
                LinyingApplication.instance().finishActivityOutOfMain(getContext());
            } else if (id == R.id.prompt_cal) {
                // Without a binder the choice is not sent, but the dialog still closes.
                if (iTaskBinder != null) {
                    iTaskBinder.setMsgBox((byte) 127);
                }
                dismiss();
            } else if (id == R.id.prompt_sub) {
                if (iTaskBinder != null) {
                    iTaskBinder.setMsgBox((byte) 126);
                }
                dismiss();
            }
        } catch (RemoteException e) {
            // A RemoteException from setMsgBox skips dismiss, so the dialog stays on screen.
            e.printStackTrace();
        }
    }

    /**
     * Only makes buttons visible, except that mode 126 hides prompt_cal. Other modes, including
     * 127, keep whatever visibility the layout gives.
     */
    public void setValueData () {
        if (1 == bMode) {
            promptSub.setVisibility(View.VISIBLE);
            homeMode = 0;
        } else if (2 == bMode) {
            promptCal.setVisibility(View.VISIBLE);
            promptSub.setVisibility(View.VISIBLE);
            homeMode = 0;
        } else if (3 == bMode) {
            homeMode = 1;
        } else if (126 == bMode) {
            promptSub.setVisibility(View.VISIBLE);
            promptCal.setVisibility(View.GONE);
        }
    }

}

/*
 * Asks the user for a line of text and hands it to ITaskBinder.setInputBox together with a code
 * for the button that was pressed. onCreate binds the views with ButterKnife, fills the two
 * captions, limits the accepted characters by mode and keeps a character counter current while the
 * user types. prompt_cal sends 127 with whatever was typed, while prompt_sub sends 126 and refuses
 * empty input. Both buttons hide the soft keyboard and close the dialog.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.utils.ToastUtil;
import com.obvefen.ITaskBinder;
import com.obvefen.app.R;

public class DialogInput extends BaseDialog{

    @BindView(R.id.top_data)
    TextView topData;
    @BindView(R.id.bottom_data)
    TextView bottomData;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    @BindView(R.id.prompt_sub)
    ImageView promptSub;
    @BindView(R.id.input_title)
    EditText inputTitle;
    @BindView(R.id.number_count)
    TextView number_count;
    Context context;
    ITaskBinder iTaskBinder;
    byte bMode;
    String pszMin;
    String pszMax;
    String pszMsg;
    String pszTip;

    public DialogInput(Context context, byte bMode, String title, String lpszMsg, String pszMin, String pszMax, ITaskBinder iTaskBinder) {
        super(context);
        this.context = context;
        // title ends up in bottomData and lpszMsg in topData, through pszMsg and pszTip.
        this.pszMsg = title;
        this.pszTip = lpszMsg;
        this.bMode = bMode;
        this.iTaskBinder = iTaskBinder;
        this.pszMin = pszMin;
        this.pszMax = pszMax;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        ButterKnife.bind(this);
        // The back key can cancel the dialog, but a touch outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // An empty or null caption leaves the layout's text in place.
        if(!TextUtils.isEmpty(pszMsg)){
            bottomData.setText(pszMsg);
        }
        if(!TextUtils.isEmpty(pszTip)){
            topData.setText(pszTip);
        }
        setCanceledOnTouchOutside(false);
        if(1 == bMode){
            promptSub.setVisibility(View.VISIBLE);
        }else if(2 == bMode) {
            promptCal.setVisibility(View.VISIBLE);
            promptSub.setVisibility(View.VISIBLE);
        }else if(3 == bMode){

        }else if(126 == bMode){

        }
        // These two lines run after the mode branches, so both buttons are visible whatever the
        // mode.
        promptCal.setVisibility(View.VISIBLE);
        promptSub.setVisibility(View.VISIBLE);
        // Mode 1 accepts digits, mode 2 upper-case hexadecimal digits, and mode 3 digits plus
        // upper-case letters except I, O and Q. Any other mode keeps the field's own input rules
        // from the layout.
        if(1 == bMode){
            // 控制可输入字符
            inputTitle.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }else if(2 == bMode){
            inputTitle.setKeyListener(DigitsKeyListener.getInstance("0123456789ABCDEF"));
        }else if(3 == bMode){
            inputTitle.setKeyListener(DigitsKeyListener.getInstance("0123456789ABCDEFGHJKLMNPRSTUVWXYZ"));
        }
        inputTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter shows the current length followed by a unit character; for example,
                // typing 12AB shows 4位.
                int count = charSequence.length();
                number_count.setText(count +"位");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false leaves editor actions to the default handling.
                return false;
            }
        });
    }


    /**
     * input_title is bound here but has no branch, so a tap on the field does nothing beyond
     * fetching the InputMethodManager.
     */
    @OnClick({R.id.input_title, R.id.prompt_cal, R.id.prompt_sub})
    public void onClick(View view){
        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            int id = view.getId();
            if (id == R.id.prompt_cal) {
            	// The keyboard is hidden first, while the field is still attached to the window.
            	inputManager.hideSoftInputFromWindow(inputTitle.getWindowToken(), 0);
                if (iTaskBinder != null) {
                    iTaskBinder.setInputBox((byte) 127, inputTitle.getText().toString());
                }
                dismiss();
            } else if (id == R.id.prompt_sub) {
                inputManager.hideSoftInputFromWindow(inputTitle.getWindowToken(), 0);
                // Empty input shows a toast and returns before anything is sent, so the dialog
                // stays open. prompt_cal has no such check and can send an empty string.
                if (TextUtils.isEmpty(inputTitle.getText())) {
                    ToastUtil.show("请输入内容");
                    return;
                }
                if (iTaskBinder != null) {
                    iTaskBinder.setInputBox((byte) 126, inputTitle.getText().toString());
                }
                dismiss();
            }
        }catch (RemoteException e){
            // A RemoteException from setInputBox skips dismiss, so the dialog stays open.
            e.printStackTrace();
        }
    }


}

/*
 * Shows an editable name dialog prefilled with the given file name, with an optional heading and
 * tip. An input filter screens each typed or pasted chunk. The confirm button passes the non-empty
 * text to OnInputListner, hides the keyboard and closes. Views and the filter exist only after
 * onCreate has run, because ButterKnife binds them there.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.utils.ToastUtil;
import com.obvefen.app.R;

/**
* 输入对话框
* 默认填入文件名 并携带光标
**/
public class DialogInput2 extends BaseDialog {
	@BindView(R.id.prompt_cal)
	ImageView promptCal;
	@BindView(R.id.prompt_sub)
	ImageView promptSub;
	@BindView(R.id.input_title)
	EditText inputTitle;
	@BindView(R.id.top_data)
	TextView topData;
	@BindView(R.id.bottom_data)
	TextView bottomData;

	@BindView(R.id.number_count)
	TextView number_count;

	Context context;
	String pszMsg,pszTip;
	OnInputListner onInputListner;
    String filename;

    public DialogInput2(Context context, String filename,String pszMsg, String pszTip, OnInputListner onInputListner) {
		super(context);

		this.context = context;
		this.pszMsg = pszMsg;
		this.pszTip = pszTip;
		this.onInputListner = onInputListner;
        this.filename = filename;

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input2);
		ButterKnife.bind(this);
        // The filter is installed below, after this text is set, so the prefilled name is not
        // screened. Selecting at filename.length() puts the cursor after its last character.
        inputTitle.setText(filename);
        inputTitle.setSelection(filename.length());
		InputFilter inputFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Returning "" drops the whole inserted chunk and returning null keeps it as
				// typed. Pasting "a/b" therefore inserts nothing and shows a toast naming the
				// rejected symbol.
				if (!TextUtils.isEmpty(source)) {
					int index = source.toString().indexOf("*");
					if (index >= 0) {
						Log.v("INPUTLIMIT","source="+source);
						ToastUtil.show("有星号");
						return "";
					}
					index = source.toString().indexOf("/");
					if (index >= 0) {
						Log.v("INPUTLIMIT","source="+source);
						ToastUtil.show("路径符号");
						return "";
					}
					// matches requires the entire chunk to be exactly one newline or one space. A
					// typed Enter or space is dropped, while a pasted "a b" passes.
					if(source.toString().matches("\n")) {
						return "";
					}
					if(source.toString().matches(" ")) {
						return "";
					}
				}
				return null;


			}
		};

		inputTitle.setFilters(new InputFilter[]{ inputFilter });

		setCancelable(true);
		setCanceledOnTouchOutside(false);

		// An empty message or tip leaves the layout's own text in place.
		if(!TextUtils.isEmpty(pszMsg)) topData.setText(pszMsg);
		if(!TextUtils.isEmpty(pszTip)) bottomData.setText(pszTip);
	}



	@OnClick({ R.id.prompt_cal, R.id.prompt_sub, R.id.input_title })
	public void onClick(View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A tap on the text field matches no case and does nothing.
		switch (view.getId()) {
		case R.id.prompt_cal:
			dismiss();
            break;
		case R.id.prompt_sub:
			String groupName = inputTitle.getText().toString();
			// Empty input keeps the dialog open so the user can type a name.
			if(TextUtils.isEmpty(groupName)){
				ToastUtil.show("请输入分组名称");
				return;
			}
			if(onInputListner != null) onInputListner.onInput(groupName);
			imm.hideSoftInputFromWindow(inputTitle.getWindowToken(),0);
			dismiss();
            break;

		}
	}

	public interface OnInputListner{
		void onInput(String input);
	}

}

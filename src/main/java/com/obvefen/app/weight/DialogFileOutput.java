/*
 * Lets the user choose an output folder and type a file name, then sends "folder/name" through
 * ITaskBinder.setFileBox with code 126. Cancel and the back key send code 127 with an empty path
 * instead. The folder comes from the constructor and from setOutFileFilePath. Typed or pasted text
 * containing an asterisk or a slash is refused, so the name cannot add a path segment.
 */
package com.obvefen.app.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.utils.ToastUtil;
import com.obvefen.ITaskBinder;
import com.obvefen.app.Interface.DiaDismissInfo;
import com.obvefen.app.R;
import com.obvefen.app.activity.FileChooseActivity;

import java.io.File;

public class DialogFileOutput extends BaseDialog {
    @BindView(R.id.output_path)
    EditText fileNameInput;
    @BindView(R.id.output_path_folder)
    TextView outputFolder;

    private String data;// 要显示的数据

    Context context;
    boolean bOpen;
    String filter;
    /**
     * Start folder for the chooser, trimmed of a leading slash in place by each startFileChooser
     * call.
     */
    String filePath;

    ITaskBinder iTaskBinder;
    /**
     * Notified only from onBackPressed and called there without a null check, so it must be set
     * whenever back can be pressed.
     */
    DiaDismissInfo diaDismissInfo;

    public DialogFileOutput(Context context, boolean bOpen, String filePath, String filter, ITaskBinder iTaskBinder, DiaDismissInfo diaDismissInfo) {
        super(context);
        this.context = context;
        this.diaDismissInfo = diaDismissInfo;
        this.iTaskBinder = iTaskBinder;
        this.filePath = filePath;
        this.filter = filter;
        this.bOpen = bOpen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_outfile);
        ButterKnife.bind(this);
        this.setCanceledOnTouchOutside(false);
        outputFolder.setText(filePath);


        // The filter judges each inserted chunk as a whole. Pasting "a/b" inserts nothing, not
        // "ab". Returning null keeps the input as typed.
        fileNameInput.getText().setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source)) {
                    if (source.toString().indexOf("*") >= 0) {
                        Log.v("INPUTLIMIT", "source=" + source);
                        ToastUtil.show("有星号");
                        return "";
                    } else if (source.toString().indexOf("/") >= 0) {
                        Log.v("INPUTLIMIT", "source=" + source);
                        ToastUtil.show("路径符号");
                        return "";
                    }
                }
                return null;
            }
        }});
    }

    public void setOutFileFilePath(String filepath) {
        outputFolder.setText(filepath);
    }

    @OnClick({R.id.prompt_sub, R.id.prompt_cal, R.id.select_output_path})
    public void onClick(View v) {

        // Fetched before the switch so both button branches can hide the keyboard tied to the name
        // field's window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            switch (v.getId()) {
                case R.id.prompt_cal:
                    imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                    if (iTaskBinder != null) {
                        iTaskBinder.setFileBox((byte) 127, "");
                    }
                    dismiss();
                    break;
                case R.id.select_output_path:
                case R.id.output_path_folder:

                    startFileChooser(1,1);
                    break;
                case R.id.prompt_sub:
                    imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                    if (TextUtils.isEmpty(fileNameInput.getText().toString())) {
                        ToastUtil.show("请输入文件名称");
                        return;
                    }
                    // mkdirs creates the folder and any missing parents. Its result is ignored, so
                    // an existing folder passes too.
                    File sdCardDir = new File(outputFolder.getText().toString());
                    sdCardDir.mkdirs();
                    if (iTaskBinder != null) {
                        // For example, folder "/sdcard/out" and name "log.txt" give
                        // "/sdcard/out/log.txt".
                        iTaskBinder.setFileBox((byte) 126, outputFolder.getText().toString() + "/" + fileNameInput.getText().toString());
                    }
                    dismiss();
                    break;
            }
        } catch (RemoteException e) {
            // A binder failure is printed, and dismiss is skipped, so the dialog stays open.
            e.printStackTrace();
        }


    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The path extra is added before the slash is stripped, so this launch sends the stored form,
     * such as "/sdcard/out", and only later calls see "sdcard/out". Request code 1 marks the
     * result, and the context must be an Activity.
     */
    private void startFileChooser(int filterName, int requestCode) {

        Intent intent = new Intent(context, FileChooseActivity.class);
        intent.putExtra("filter_name", filterName);
        intent.putExtra("path", filePath);
        // 去掉开头的/
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1, filePath.length());
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Runs the default back handling first, then sends the same code 127 as Cancel, then notifies
     * diaDismissInfo. A binder failure is printed and the notification still runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (iTaskBinder != null) {
                iTaskBinder.setFileBox((byte) 127, "");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        diaDismissInfo.onDismiss();
    }
}

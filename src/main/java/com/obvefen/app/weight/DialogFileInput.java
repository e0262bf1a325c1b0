/*
 * Lets the user pick an input file and passes its path to a remote task service. The picker icon
 * starts FileChooseActivity for a result, and setInputFilePath writes a chosen path into the path
 * field. Submit sends the path through ITaskBinder.setFileBox with code 126. Cancel sends code 127
 * with an empty string. Both then dismiss the dialog.
 */
package com.obvefen.app.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.ITaskBinder;
import com.obvefen.app.R;
import com.obvefen.app.activity.FileChooseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DialogFileInput extends BaseDialog {

    @BindView(R.id.input_path)
    TextView inputPath;
    private String data;// 要显示的数据

    Context context;
    String filter;
    /**
     * Start folder handed to the chooser. startFileChooser strips one leading slash from it in
     * place, so later calls see the trimmed value.
     */
    String filePath;
    /**
     * May be null; every use is checked, so without it Cancel and Submit only dismiss the dialog.
     */
    ITaskBinder iTaskBinder;

    /**
     * Only stores the arguments; the views exist only after onCreate.
     */
    public DialogFileInput(Context context, boolean bOpen, String filePath, String filter, ITaskBinder iTaskBinder) {
        super(context);
        this.context = context;
        this.iTaskBinder = iTaskBinder;
        this.filePath = filePath;
        this.filter = filter;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_inputfile);
        ButterKnife.bind(this);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * inputPath is null until onCreate has bound it, so this must not be called earlier.
     */
    public void setInputFilePath(String filepath) {
        inputPath.setText(filepath);
    }

    @OnClick({R.id.prompt_sub, R.id.prompt_cal, R.id.select_input_path})
    public void onClick(View v) {

        // This outer catch can only see a binder failure from the cancel branch. It prints the
        // failure, and the dialog stays open because dismiss is skipped.
        try {
            switch (v.getId()) {
                case R.id.prompt_cal:
                    if (iTaskBinder != null) {
                        iTaskBinder.setFileBox((byte) 127, "");
                    }
                    dismiss();
                    break;
                case R.id.select_input_path:
                    // Request code 0 is what the hosting activity sees in onActivityResult for
                    // this chooser.
                    startFileChooser(16, 0);
                    break;
                case R.id.prompt_sub:
                    // TextUtils.isEmpty treats null and zero-length text the same, so an untouched
                    // field stops here with a toast.
                    if (TextUtils.isEmpty(inputPath.getText())) {
                        Toast.makeText(v.getContext(), "请选中有效文件", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String path = inputPath.getText().toString();
                    File inputFile = new File(path);
                    if (!inputFile.exists()) {
                        Toast.makeText(v.getContext(), "请选中有效文件!", Toast.LENGTH_LONG).show();
                    }
                    // This inner catch takes any Throwable, including RemoteException. A binder
                    // failure is logged, dismiss is skipped, and the outer catch never sees it.
                    try {
                        Log.v("DialogFileInput","start copy");
                        // Reads the field again, so the path sent is exactly the text shown.
                        String filePath=inputPath.getText().toString();
                        if (iTaskBinder != null) {
                            iTaskBinder.setFileBox((byte) 126, filePath);
                        }
                        dismiss();
                        Log.v("DialogFileInput","end copy");
                       }catch (Throwable e){
                        Log.v("DialogFileInput","error copy "+ Log.getStackTraceString(e));
                    }
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }


    // 文件不可直接读取时，通过 DocumentFile 复制到缓存目录
    private String publicfilePath2LocalFilePath(String filePath) throws FileNotFoundException, IOException {
        if (TextUtils.isEmpty(filePath)) return "";

        File file = new File(filePath);
        if (!file.exists()) return "";
        if (file.canRead()) return file.getAbsolutePath();

        DocumentFile documentFile = getDocumentFile(getContext(), filePath);
        documentFile.canRead();
        InputStream is = getContext().getContentResolver().openInputStream(documentFile.getUri());
        File outFile = new File(getContext().getCacheDir().getAbsolutePath() + "/" + file.getName());
        if (outFile.exists()) {
            outFile.delete();
        }
        FileOutputStream fos = new FileOutputStream(outFile);
        byte[] buffer = new byte[1024];
        int byteCount = 0;
        while ((byteCount = is.read(buffer)) > 0) {
            fos.write(buffer, 0, byteCount);
        }
        is.close();
        fos.close();
        return outFile.getAbsolutePath();
    }



    // 将本地路径转换为外部存储的文档 Uri
    private DocumentFile getDocumentFile(Context context, String file) {
        String parentPath = "%2f", basePath = "Android%2Fdata";
        if (file.endsWith("/")) {
            file = file.substring(0, file.length() - 1);
        }
        file = file.replace("/storage/emulated/0/", "");
        file = file.replace("/", parentPath);
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A" + basePath + "/document/primary%3A" + file);
        return DocumentFile.fromSingleUri(context, uri);
    }



    /**
     * Puts the filter number and the start folder into the intent and starts the chooser for a
     * result. For example, "/data/in" goes out as "data/in". The context must be an Activity, or
     * the cast throws.
     */
    private void startFileChooser(int filterName, int requestCode) {

        Intent intent = new Intent(context, FileChooseActivity.class);
        intent.putExtra("filter_name", filterName);
        // 去掉开头的/
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1, filePath.length());
        }
        intent.putExtra("path", filePath);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

}

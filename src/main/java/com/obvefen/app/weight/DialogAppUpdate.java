/*
 * Shows a version name and release notes in a dialog that cannot be cancelled, and on OK installs
 * or downloads the APK from AppVersion's URL. If the file is already on disk and its MD5 matches
 * apkmd5, it is installed at once. Otherwise the file is deleted and a download is queued or
 * retried through Fetch, with this dialog registered as the listener. onUpdate then shows progress
 * and installs the APK when the download is done and the MD5 check passes. The caller learns about
 * OK and cancel through OnclickLisenter.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.utils.ObjectUtils;
import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.entity.AppVersion;
import com.obvefen.app.utils.FileUtils;

import java.io.File;

public class DialogAppUpdate extends BaseDialog implements FetchListener {
    private String data;
    @BindView(R.id.prompt_ok)
    ImageView promptOk;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    Context context;
    /**
     * The expected digest, compared in lower case with FileUtils.getFileMd5; an empty value skips
     * the check after download.
     */
    String apkmd5;
    long fileSize;
    @BindView(R.id.versions)
    TextView versions;
    @BindView(R.id.notes)
    TextView notes;
    @BindView(R.id.progress_text)
    TextView progresText;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Created in onCreate; onClick needs it.
     */
    Fetch fetch;
    /**
     * Tells this dialog's download apart from others reported by the same Fetch instance in
     * onUpdate.
     */
    long downloadId;
    /**
     * Kept so that onUpdate can read back the path of the file once it has been downloaded.
     */
    Request request;
    Integer type = 0;
    AppVersion appVersion;
    /**
     * 文件路径
     */
    String filePath;

    public DialogAppUpdate(Context context, String apkMd5, AppVersion appVersion, OnclickLisenter onclickLisenter) {
        super(context);
        this.apkmd5 = "";
        this.fileSize = 0;
        this.apkmd5 = apkMd5;
        this.onclickLisenter = onclickLisenter;
        this.context = context;
        this.appVersion = appVersion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_update, null);
        setContentView(view);
        ButterKnife.bind(this);
        fetch = Fetch.newInstance(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        versions.setText(ObjectUtils.convertToStr(appVersion.getVname(),""));
        notes.setText(ObjectUtils.convertToStr(appVersion.getNotes(),""));
    }

    OnclickLisenter onclickLisenter;

    @OnClick({R.id.prompt_ok, R.id.prompt_cal})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prompt_ok:
                // The file name is the text after the last "/" of the URL: for
                // ".../files/app-release.apk" it is "app-release.apk", added after
                // LinyingConfig.BASE_PATH; a URL with no "/" is used whole, since -1 + 1 is 0.
                filePath = FileUtils.getFolderPath(LinyingConfig.BASE_PATH + appVersion.getApk_url().substring(appVersion.getApk_url().lastIndexOf("/") + 1, appVersion.getApk_url().length()));
                request = new Request(appVersion.getApk_url(), filePath);
                progresText.setVisibility(View.VISIBLE);
                progresText.setText(R.string.dialog_downloading);
                File file = new File(filePath);
                // A file that already exists is reused only if its MD5 matches; with no expected
                // MD5 it is always deleted and downloaded again.
                if (file.exists()) {
                    //已存在的文件md5一致则直接安装，否则删除后重新下载
                    if (!TextUtils.isEmpty(apkmd5)) {
                        if (apkmd5.toLowerCase().equals(FileUtils.getFileMd5(file))) {
                            //进行安装
                            installApk(file);
                            // Returning here skips both the download and onsure.
                            return;
                        } else {
                            file.delete();
                        }
                    } else {
                        file.delete();
                    }
                }
                // If Fetch already knows this URL and path, the existing download is retried
                // instead of queuing a second copy.
                if (fetch.contains(request)) {
                    downloadId = fetch.get(request).getId();
                    fetch.retry(downloadId);
                } else {
                    downloadId = fetch.enqueue(request);
                }

                fetch.addFetchListener(this);
                // The dialog stays open after onsure so that it can show the download's progress.
                onclickLisenter.onsure();
                break;
            case R.id.prompt_cal:
                onclickLisenter.oncancle();
                dismiss();
                break;
        }
    }

    /**
     * onsure runs after a download is queued or retried, but not when an existing file is
     * installed directly; oncancle runs just before the dialog closes.
     */
    public interface OnclickLisenter {
        void onsure();

        void oncancle();
    }

    /**
     * 安装apk文件
     */
    public void installApk(File file) {
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context,
                    "com.obvefen.app2.fileProvider", file);
            context.grantUriPermission(
                    context.getPackageName(), uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    @Override
    public void onUpdate(long id, int status, int progress, long downloadedBytes, long fileSize, int error) {
        Log.v("DialogAppUpdate", "onUpdate error=" + error + " status=" + status + " fileSize=" + fileSize);
        if (downloadId == id) {
            // OK is disabled while the download runs so that it cannot be queued again.
            promptOk.setEnabled(false);
            progressBar.setProgress(progress);
            // For example, a progress of 42 shows the downloading text followed by "42%".
            progresText.setText(context.getString(R.string.dialog_downloading) + progress + "%");
            if (status == Fetch.STATUS_DONE) {
                File apkFile = new File(request.getFilePath());
                //md5一致才进行安装，否则删除后可重新下载
                if (TextUtils.isEmpty(apkmd5) || apkmd5.toLowerCase().equals(FileUtils.getFileMd5(apkFile))) {
                    //安装
                    installApk(apkFile);
                } else {
                    apkFile.delete();
                    promptOk.setEnabled(true);
                }
            }
        }
    }
}

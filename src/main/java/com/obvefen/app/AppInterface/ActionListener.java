package com.obvefen.app.AppInterface;

/**
 * 下载操作回调 from the module download list: pause, resume, remove or retry one Fetch download,
 * and the report that a download has finished.
 */
public interface ActionListener {
    void onPauseDownload(long id);

    void onResumeDownload(long id);

    void onRemoveDownload(long id);

    void onRetryDownload(long id);

    void updateFinished(boolean download);
}

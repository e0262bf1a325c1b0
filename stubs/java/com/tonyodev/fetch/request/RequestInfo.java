/*
 * Stand-in for Fetch v1's RequestInfo (com.tonyodev.fetch): a snapshot of one download's state.
 */
package com.tonyodev.fetch.request;

/**
 * Each instance is a fresh copy of a store job's fields, so later progress never changes one
 * already handed out.
 */
public final class RequestInfo {
    private final long id;
    private final int status;
    private final String url;
    private final String filePath;
    private final int progress;
    private final long downloadedBytes;
    private final long fileSize;
    private final int error;

    public RequestInfo(long id, int status, String url, String filePath, int progress,
                       long downloadedBytes, long fileSize, int error) {
        this.id = id;
        this.status = status;
        this.url = url;
        this.filePath = filePath;
        this.progress = progress;
        this.downloadedBytes = downloadedBytes;
        this.fileSize = fileSize;
        this.error = error;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getProgress() {
        return progress;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getError() {
        return error;
    }

    @Override
    public String toString() {
        return "RequestInfo{id=" + id + ", status=" + status + ", url=" + url + ", filePath=" + filePath
                + ", progress=" + progress + ", downloadedBytes=" + downloadedBytes + ", fileSize=" + fileSize
                + ", error=" + error + "}";
    }
}

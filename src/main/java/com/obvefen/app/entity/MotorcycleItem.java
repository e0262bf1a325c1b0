/*
 * Carries one module version from the server list through the download screen. Gson fills the
 * three server fields and skips the transient ones, which the app sets and reads back while a
 * download runs. Every member is a plain getter or setter, with no checks and no derived values.
 */
package com.obvefen.app.entity;

/**
 * One downloadable version of a single module. versions, upnotes and patch_url come from the
 * server; the transient fields are the local download state, so a server "id" can never be taken
 * for a Fetch id.
 */
public class MotorcycleItem {
    /*版本文件夹名称*/
    private String versions;
    /*更新说明*/
    private String upnotes;
    /*升级包路径 (NewDiagnosis 下)*/
    private String patch_url;

    /**
     * Gson neither reads nor writes transient fields, so an item built from the server answer
     * starts with each of these at its Java default: 0, false or null.
     */
    private transient long id;
    private transient int status;
    private transient int progress;
    private transient int error;
    private transient boolean checked;
    private transient boolean updateSuccess;
    /**
     * downloadUrl, outFolderUrl and filePath start as null, and nothing in this class builds them
     * from patch_url, so the code that starts a download has to set them.
     */
    private transient String downloadUrl;
    private transient String outFolderUrl;
    private transient String filePath;

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public String getUpnotes() {
        return upnotes;
    }

    public void setUpnotes(String upnotes) {
        this.upnotes = upnotes;
    }

    /**
     * patch_url is kept exactly as the server sent it; this class never joins it to a base URL or
     * folder.
     */
    public String getPatch_url() {
        return patch_url;
    }

    public void setPatch_url(String patch_url) {
        this.patch_url = patch_url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isUpdateSuccess() {
        return updateSuccess;
    }

    public void setUpdateSuccess(boolean updateSuccess) {
        this.updateSuccess = updateSuccess;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getOutFolderUrl() {
        return outFolderUrl;
    }

    public void setOutFolderUrl(String outFolderUrl) {
        this.outFolderUrl = outFolderUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

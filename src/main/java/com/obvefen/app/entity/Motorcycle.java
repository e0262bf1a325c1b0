/*
 * Plain data holder: every member is a private field with an unchecked getter and setter, and the
 * class computes nothing and checks no ranges. Nothing ties the local state fields together, so
 * callers must keep status, progress, error and the success flags consistent themselves.
 */
package com.obvefen.app.entity;

/**
 * One module row of the update centre. The first group of fields comes from the server; the
 * transient ones are the local download state (Fetch id, status, progress) and are never filled
 * from the JSON.
 */
public class Motorcycle {
    /*模块文件夹名称*/
    private String brand_name;
    /*显示名称*/
    private String brand_name_zh;
    /*图标路径 (Diagnosis 下)*/
    private String brand_logo;
    private String logo_md5;
    /*升级包路径 (NewDiagnosis 下)*/
    private String patch_url;
    private String versions;

    /**
     * Because these fields are transient, a freshly parsed object has id, status, progress, error
     * and position at 0. All three flags are false and every path string is null until the
     * download code assigns them.
     */
    private transient long id;
    private transient int status;
    private transient int progress;
    private transient int error;
    private transient boolean checked;
    private transient boolean isneedUpdate;
    private transient boolean updateSuccess;
    /**
     * These four path strings are separate from patch_url and brand_logo; nothing here derives one
     * from another, so each must be set on its own.
     */
    private transient String downloadUrl;
    private transient String outFolderUrl;
    private transient String photoPath;
    private transient String filePath;
    private transient String outputImagePath;
    private transient int position;

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getBrand_name_zh() {
        return brand_name_zh;
    }

    public void setBrand_name_zh(String brand_name_zh) {
        this.brand_name_zh = brand_name_zh;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public String getLogo_md5() {
        return logo_md5;
    }

    public void setLogo_md5(String logo_md5) {
        this.logo_md5 = logo_md5;
    }

    public String getPatch_url() {
        return patch_url;
    }

    public void setPatch_url(String patch_url) {
        this.patch_url = patch_url;
    }

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    /**
     * Returns the Fetch download id once one has been assigned; before that it reads 0.
     */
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

    /**
     * Stored as given, with no clamping; any bounds on the value are kept by the callers.
     */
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

    public boolean isneedUpdate() {
        return isneedUpdate;
    }

    public void setIsneedUpdate(boolean isneedUpdate) {
        this.isneedUpdate = isneedUpdate;
    }

    public boolean isUpdateSuccess() {
        return updateSuccess;
    }

    /**
     * Separate from status: setting one does not change the other.
     */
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

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getOutputImagePath() {
        return outputImagePath;
    }

    public void setOutputImagePath(String outputImagePath) {
        this.outputImagePath = outputImagePath;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Kept as given. Nothing here updates it when the row list is reordered or shrinks, so it
     * holds whatever value was set last.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}

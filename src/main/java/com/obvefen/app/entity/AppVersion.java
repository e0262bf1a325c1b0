/*
 * Holds one app version record with plain accessors and no logic of its own.
 */
package com.obvefen.app.entity;

/**
 * App 版本信息 from the server: version name, release notes, the APK address and its MD5.
 */
public class AppVersion {
    private String vname;
    private String notes;
    private String apk_url;
    /**
     * apk_md5 has a getter but no setter, so it gets a value only when it is filled directly into
     * the field; otherwise it stays null.
     */
    private String apk_md5;

    public String getApk_md5() {
        return apk_md5;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    @Override
    public String toString() {
        // apk_md5 is left out of this text, while the other three fields appear quoted.
        return "AppVersion{" +
                "vname='" + vname + '\'' +
                ", notes='" + notes + '\'' +
                ", apk_url='" + apk_url + '\'' +
                '}';
    }
}

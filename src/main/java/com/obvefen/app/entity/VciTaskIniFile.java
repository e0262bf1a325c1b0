/*
 * Holds six read-only values; the fields are package-private, so besides reflection only code in
 * this package can assign them. getVersions returns version.
 */
package com.obvefen.app.entity;

public class VciTaskIniFile {
    String version;
    String update_time;
    String tips;
    String patch_url;
    int code;
    String message;

    public String getVersions() {
        return version;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getTips() {
        return tips;
    }

    public String getPatch_url() {
        return patch_url;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Holds four read-only values matching the JSON shape in the class comment; there are no setters,
 * so the private fields stay 0 or null unless filled by reflection.
 */
package com.obvefen.app.entity;

/**
 * "code": 0,
 * "message": "ok",
 * "version": "1.1.0",
 * "lower_machine_url": ...
 */

public class VciUpdateInfo {

    private int code;
    private String message;
    private String version;
    private String lower_machine_url;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getVersion() {
        return version;
    }

    public String getLower_machine_url() {
        return lower_machine_url;
    }

    @Override
    public String toString() {
        // Quotes the string fields; a null one prints as 'null'.
        return "VciUpdateInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", version='" + version + '\'' +
                ", lower_machine_url='" + lower_machine_url + '\'' +
                '}';
    }
}

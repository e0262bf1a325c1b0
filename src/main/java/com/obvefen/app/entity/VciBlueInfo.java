/*
 * Holds a code, message, version and bluetooth_url as read-only values; with no setters or
 * constructor, the private fields keep 0 or null unless filled by reflection. getLower_machine_url
 * returns bluetooth_url.
 */
package com.obvefen.app.entity;

public class VciBlueInfo {
    private int code;
    private String message;
    private String version;
    private String bluetooth_url;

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
        return bluetooth_url;
    }

    @Override
    public String toString() {
        return "VciUpdateInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", version='" + version + '\'' +
                ", bluetooth_url='" + bluetooth_url + '\'' +
                '}';
    }
}

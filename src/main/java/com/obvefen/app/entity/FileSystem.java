/*
 * Holds four String values, HARDVER, SOFTVER, REGISTER and UPDATED, each with a plain getter and
 * setter and no checks. It is Serializable and has no logic, so any value, null included, is
 * stored and returned unchanged.
 */
package com.obvefen.app.entity;

import java.io.Serializable;

public class FileSystem implements Serializable {
    private String HARDVER;
    private String SOFTVER;
    private String REGISTER;
    private String UPDATED; //最后更新时间 长时间更新提示

    public String getHARDVER() {
        return HARDVER;
    }

    public void setHARDVER(String HARDVER) {
        this.HARDVER = HARDVER;
    }

    public String getSOFTVER() {
        return SOFTVER;
    }

    public void setSOFTVER(String SOFTVER) {
        this.SOFTVER = SOFTVER;
    }

    public String getREGISTER() {
        return REGISTER;
    }

    public void setREGISTER(String REGISTER) {
        this.REGISTER = REGISTER;
    }

    public String getUPDATED() {
        return UPDATED;
    }

    public void setUPDATED(String UPDATED) {
        this.UPDATED = UPDATED;
    }
}

package com.obvefen.app.entity;

import com.briravo.utils.SharedPreferencesHelper;

import java.io.Serializable;

/**
 * Each setter writes only to preferences and each getter reads only from them. The declared fields
 * are never used.
 */
public class SettingUserInfo implements Serializable {
    /*用户公司*/
    private String userComany;
    /*用户姓名*/
    private String userName;
    /*用户QQ*/
    private String userQQ;
    /*用户邮箱*/
    private String userEmail;
    /*用户电话*/
    private String userPhone;
    SharedPreferencesHelper sp = SharedPreferencesHelper.getSpp();

    public void setUserComany(String userComany) {

        sp.putValue("userComany", userComany);
    }

    public void setUserName(String userName) {

        sp.putValue("userName", userName);
    }

    public void setUserQQ(String userQQ) {

        sp.putValue("userQQ", userQQ);
    }

    public void setUserEmail(String userEmail) {

        sp.putValue("userEmail", userEmail);
    }

    /**
     * The key is prefixed with the runtime class name, for example
     * "com.obvefen.app.entity.SettingUserInfouserPhone". This keeps it apart from ActiveObject's
     * "userPhone", and a subclass would get a key of its own.
     */
    public void setUserPhone(String userPhone) {

        sp.putValue(this.getClass().getName() + "userPhone", userPhone);
    }

    public String getUserComany() {
        return sp.getValue("userComany");
    }

    public String getUserName() {
        return sp.getValue("userName");
    }

    public String getUserQQ() {
        return sp.getValue("userQQ");
    }

    public String getUserEmail() {
        return sp.getValue("userEmail");
    }

    public String getUserPhone() {
        return sp.getValue(this.getClass().getName() + "userPhone");
    }
}

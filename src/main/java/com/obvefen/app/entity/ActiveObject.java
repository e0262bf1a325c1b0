package com.obvefen.app.entity;

import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.app.utils.LogUtils;

import java.io.Serializable;

public class ActiveObject implements Serializable {
    /**
     * Created on the first getInstance call and reused after that.
     */
    static ActiveObject activeObject;
    //激活码
    private String activeCode;
    //用户手机号
    private String userPhone;
    //type
    private Integer type;
    //usecount
    private Integer useCount;
    //startDate
    private Long startDate;
    //lastDate
    private Long lastUseDate;
    //endDate
    private Long endUseDate;
    //md5Code
    private String md5Code;
    //二维码
    private String qrCode;
    // VCI
    private String vci;
    //temp Vci
    private String vciTemp;
    /*
    *  状态
    */
    private String status;

    /*
    *  备注
    */
    private String remark;

    /*
    *  VCI地址
    */
    private String vciAddress;

    /**
     * No backing field; the value exists only under the "active_state" key.
     */
    public String getActivate_state() {
        return SharedPreferencesHelper.getSpp().getValue("active_state");
    }

    public void setActivate_state(String activate_state) {
        SharedPreferencesHelper.getSpp().putValue("active_state",activate_state);
    }

    public static ActiveObject getInstance() {
        if (activeObject == null) {
            activeObject = new ActiveObject();
        }
        return activeObject;
    }

    private ActiveObject() {
    }


    public String getVciAddress() {

        return SharedPreferencesHelper.getSpp().getValue("vciAddress");
    }

    public void setVciAddress(String vciAddress) {

        SharedPreferencesHelper.getSpp().putValue("vciAddress",vciAddress);
    }
    public String getRemark() {
        return  SharedPreferencesHelper.getSpp().getValue("remark");
    }

    public void setRemark(String remark) {
        SharedPreferencesHelper.getSpp().putValue("remark",remark);
    }


    public String getStatus() {
        return SharedPreferencesHelper.getSpp().getValue("status");
    }

    public void setStatus(String status) {
        SharedPreferencesHelper.getSpp().putValue("status",status);
    }


    public String getActiveCode() {
        return SharedPreferencesHelper.getSpp().getValue("activeCode");
    }

    public void setActiveCode(String activeCode) {
        SharedPreferencesHelper.getSpp().putValue("activeCode",activeCode);
    }

    public Integer getType() {
        // Returns 0 when the key was never stored, so an unset type reads the same as a stored 0.
        return SharedPreferencesHelper.getSpp().getInt("type", 0);
    }

    public void setType(Integer type) {
        LogUtils.logNet("setType " + type);
        // Logged through LogUtils.logNet before the write, so every type change leaves a log line.
        SharedPreferencesHelper.getSpp().putValue("type",type);
    }

    public Integer getUseCount() {
        return SharedPreferencesHelper.getSpp().getInt("useCount",0);
    }

    public void setUseCount(Integer useCount) {
        SharedPreferencesHelper.getSpp().putValue("useCount",useCount);
    }

    public String getQrCode() {
        return SharedPreferencesHelper.getSpp().getValue("qrCode");
    }

    public void setQrCode(String qrCode) {
        SharedPreferencesHelper.getSpp().putValue("qrCode",qrCode);
    }

    public Long getStartDate() {
        return SharedPreferencesHelper.getSpp().getLong("startDate");
    }

    public void setStartDate(Long startDate) {
        SharedPreferencesHelper.getSpp().putValue("startDate",startDate);
    }

    public Long getLastUseDate() {
        return SharedPreferencesHelper.getSpp().getLong("lastUseDate");
    }

    public void setLastUseDate(Long lastUseDate) {
        SharedPreferencesHelper.getSpp().putValue("lastUseDate",lastUseDate);
    }

    public Long getEndUseDate() {
        // Comes back in the unit setEndUseDate stored, milliseconds, not the seconds given to that
        // setter.
        return SharedPreferencesHelper.getSpp().getLong("endUseDate");
    }

    /**
     * Takes seconds, so 90 is stored as 90000; unboxing means a null argument throws
     * NullPointerException before anything is written.
     */
    public void setEndUseDate(Long endUseDate) {
        // stored in milliseconds
        SharedPreferencesHelper.getSpp().putValue("endUseDate",Long.valueOf(endUseDate.longValue()*1000L));
    }

    public String getMd5Code() {
        return SharedPreferencesHelper.getSpp().getValue("md5Code");
    }

    public void setMd5Code(String md5Code) {
        SharedPreferencesHelper.getSpp().putValue("md5Code",md5Code);
    }

    public String getVci() {
        return SharedPreferencesHelper.getSpp().getValue("vci");
    }

    public void setVci(String vci) {
        SharedPreferencesHelper.getSpp().putValue("vci",vci);
    }
    public String getUserPhone() {
        return SharedPreferencesHelper.getSpp().getValue("userPhone");
    }

    public void setUserPhone(String userPhone) {
        // Also kept in the userPhone field, which toString prints; getUserPhone still reads the
        // stored key.
        this.userPhone = userPhone;
        SharedPreferencesHelper.getSpp().putValue("userPhone",userPhone);
    }

    public String getUserEmail() {
        return SharedPreferencesHelper.getSpp().getValue("userEmail");
    }

    public void setUserEmail(String userEmail) {
        SharedPreferencesHelper.getSpp().putValue("userEmail",userEmail);
    }

    public String getVciTemp() {
        return SharedPreferencesHelper.getSpp().getValue("vciTemp");
    }

    public void setVciTemp(String vciTemp) {
        // Like setUserPhone, keeps a field copy for toString as well as the stored value.
        this.vciTemp = vciTemp;
        SharedPreferencesHelper.getSpp().putValue("vciTemp",vciTemp);
    }

    @Override
    public String toString() {
        // Prints the in-memory fields, not the store; only setUserPhone and setVciTemp assign
        // fields, so the other entries print null whatever the store holds.
        return "ActiveObject{" +
                ", activeCode='" + activeCode + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", type=" + type +
                ", useCount=" + useCount +
                ", startDate=" + startDate +
                ", lastUseDate=" + lastUseDate +
                ", endUseDate=" + endUseDate +
                ", md5Code='" + md5Code + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", vci='" + vci + '\'' +
                ", vciTemp='" + vciTemp + '\'' +
                ", status='" + status + '\'' +
                ", remark='" + remark + '\'' +
                ", vciAddress='" + vciAddress + '\'' +
                '}';
    }

    /**
     * Wipes every key in the helper's store, not just the ones this class writes.
     */
    public void clear() {

        // The flag is read before clearing, since clear removes it; when it was true it is written
        // back, so only that entry survives the reset.
        if (SharedPreferencesHelper.getSpp().getBoolean("copyRight")) {
            SharedPreferencesHelper.getSpp().clear();
            SharedPreferencesHelper.getSpp().putValue("copyRight", Boolean.valueOf(true));//版权

        } else {
            SharedPreferencesHelper.getSpp().clear();
        }

    }
}

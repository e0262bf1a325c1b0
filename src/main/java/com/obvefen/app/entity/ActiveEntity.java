/*
 * Holds six independent String fields, offdate, vci_type, user_vcinum, status, remark and u_num,
 * each with a plain getter and setter and no checks, so any value including null is kept as given.
 * No method reads another field, and the class keeps no shared state. It implements Serializable,
 * and since every field is a String the whole object can go through Java serialization.
 */
package com.obvefen.app.entity;

import java.io.Serializable;

public class ActiveEntity implements Serializable {
    private String offdate;
    private String vci_type;
    private String user_vcinum;
    private String status;
    private String remark;
    private String u_num;

    public String getVci_type() {
        return vci_type;
    }

    public void setVci_type(String vci_type) {
        this.vci_type = vci_type;
    }

    public String getUser_vcinum() {
        return user_vcinum;
    }

    public void setUser_vcinum(String user_vcinum) {
        this.user_vcinum = user_vcinum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOffdate() {
        return offdate;
    }

    public void setOffdate(String offdate) {
        this.offdate = offdate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getU_num() {
        return u_num;
    }

    public void setU_num(String u_num) {
        this.u_num = u_num;
    }

    @Override
    public String toString() {
        // Lists all six fields; a null one prints as 'null' inside the quotes, so it cannot be
        // told apart from the text "null".
        return "ActiveEntity{" +
                "offdate='" + offdate + '\'' +
                ", vci_type='" + vci_type + '\'' +
                ", user_vcinum='" + user_vcinum + '\'' +
                ", status='" + status + '\'' +
                ", remark='" + remark + '\'' +
                ", u_num='" + u_num + '\'' +
                '}';
    }
}

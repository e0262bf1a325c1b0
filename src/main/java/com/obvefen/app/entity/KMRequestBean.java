package com.obvefen.app.entity;

/**
 * One row of the online review list: when it was asked, its state label and the data file name.
 */
public class KMRequestBean {
    private String create_time;
    private String type_name;
    private String data_name;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getData_name() {
        return data_name;
    }

    public void setData_name(String data_name) {
        this.data_name = data_name;
    }
}

package com.obvefen.app.entity;

/**
 * Answer to a successful login: the end of use as unix seconds (a numeric string), the activation
 * text shown on the product page, and whether the user subscribed (0 shows the info dialog).
 */
public class ValidateEnt {
    private String time;
    private String activate_date;
    private String subscribe;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getActivate_date() {
        return activate_date;
    }

    public void setActivate_date(String activate_date) {
        this.activate_date = activate_date;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }
}

package com.obvefen.app.entity;

/**
 * One category tab of the update centre: the shown name, the English name sent to the server, and
 * whether it is the selected tab.
 */
public class TabName {
    private String name;
    private String engName;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

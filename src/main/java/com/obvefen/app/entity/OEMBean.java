package com.obvefen.app.entity;

import java.io.Serializable;

/**
 * One tile of the OEM menu: its icon (a drawable resource id) and its label (may hold HTML such
 * as <br>). Passed in a list through the "OEMBeans" intent extra, hence Serializable.
 */
public class OEMBean implements Serializable {
    private int imageId;
    private String name;

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }
}

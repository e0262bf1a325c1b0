package com.obvefen.app.entity;

/**
 * A local module folder: its name and the highest version code among its version sub-folders.
 */
public class CheckDir {
    private String name;
    private int verName;

    public CheckDir() {
    }

    public CheckDir(String name, int verName) {
        this.name = name;
        this.verName = verName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVerName() {
        return verName;
    }

    public void setVerName(int verName) {
        this.verName = verName;
    }
}

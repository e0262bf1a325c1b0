package com.obvefen.app.entity;

import android.graphics.Bitmap;

/**
 * One tile of a module grid: the module folder (dirName, full path; branchName, its name), the
 * logo found in it, the highest local version code and whether the server has a newer one.
 */
public class DieseGridData {
    private String id;
    private String dirName;
    private String branchName;
    private Bitmap bitmap;
    private int versions;
    private boolean update;

    public void setId(String id) {
        this.id = id;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * -1 when the module folder holds no version folder.
     */
    public int getVersions() {
        return versions;
    }

    public void setVersions(int versions) {
        this.versions = versions;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    public String toString() {
        return "DieseGridData{" +
                "id='" + id + '\'' +
                ", dirName='" + dirName + '\'' +
                ", branchName='" + branchName + '\'' +
                ", versions=" + versions +
                ", update=" + update +
                '}';
    }
}

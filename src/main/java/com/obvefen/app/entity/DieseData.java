package com.obvefen.app.entity;

/**
 * One row of a text menu list: a module menu entry read from menu.txt (id = line number from 1,
 * curGrade = indent level, commend = task command, path = folder of the task relative to
 * BASE_PATH) or a document file name. bgFlag marks the highlighted row.
 */
public class DieseData<T> {
    private int id;
    private int curGrade;
    private String name;
    private String commend;
    private String path;
    private boolean bgFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Primitive int on purpose: callers compare it with an Integer by ==, which unboxes.
     */
    public int getCurGrade() {
        return curGrade;
    }

    public void setCurGrade(int curGrade) {
        this.curGrade = curGrade;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommend() {
        return commend;
    }

    public void setCommend(String commend) {
        this.commend = commend;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isBgFlag() {
        return bgFlag;
    }

    public void setBgFlag(boolean bgFlag) {
        this.bgFlag = bgFlag;
    }

    @Override
    public String toString() {
        return "DieseData{" +
                "id=" + id +
                ", curGrade=" + curGrade +
                ", name='" + name + '\'' +
                ", commend='" + commend + '\'' +
                ", path='" + path + '\'' +
                ", bgFlag=" + bgFlag +
                '}';
    }
}

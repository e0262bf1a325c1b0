package com.obvefen.app.entity;

/**
 * 每列最长文字的长度: the longest text of each column on the current page. A length of 0 hides
 * that column in the list.
 */
public class MainDataLength {
    private int name1Length;
    private int name2Length;
    private int name3Length;

    public int getName1Length() {
        return name1Length;
    }

    public void setName1Length(int name1Length) {
        this.name1Length = name1Length;
    }

    public int getName2Length() {
        return name2Length;
    }

    public void setName2Length(int name2Length) {
        this.name2Length = name2Length;
    }

    public int getName3Length() {
        return name3Length;
    }

    public void setName3Length(int name3Length) {
        this.name3Length = name3Length;
    }
}

/*
 * Holds up to three Model slots plus any extra Models in one untyped list, together with a
 * DataLength kind, a line number, an id and a background flag. setName1, setName2 and setName3
 * write list positions 0, 1 and 2, padding earlier positions with null when the list is too short,
 * and the getters read those positions, returning null when the list is shorter. add appends past
 * those positions and getAll hands out the live list.
 */
package com.obvefen.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * listview 项
 */
public class MainData<NAME1 extends Model, NAME2 extends Model, NAME3 extends Model> implements Serializable {
    private NAME1 name1;
    private NAME2 name2;
    private NAME3 name3;
    DataLength dataLength;

    public DataLength getDataLength() {
        return dataLength;
    }

    public void setDataLength(DataLength dataLength) {
        this.dataLength = dataLength;
    }

    List list = new ArrayList();

    /**
     * Replaces position 0 if it exists, otherwise inserts it: [a, b] becomes [n, b].
     */
    public void setName1(NAME1 name1) {
        if (list.size() >= 1) {
            list.remove(0);
        }

        list.add(0, name1);
    }

    /**
     * 行数
     */
    private int line;
    /**
     * id
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public NAME1 getName1() {
        if (list.size() <= 0) {
            return null;
        }
        return (NAME1) list.get(0);
    }

    public NAME2 getName2() {
        if (list.size() <= 1) {
            return null;
        }
        return (NAME2) list.get(1);
    }

    public NAME3 getName3() {
        if (list.size() <= 2) {
            return null;
        }
        return (NAME3) list.get(2);
    }

    /**
     * An empty list becomes [null, n2]; a one-item list gains n2 at position 1; a longer one has
     * position 1 replaced.
     */
    public void setName2(NAME2 name2) {

        if (list.size() == 0) {
            list.add(null);
        } else if (list.size() != 1) {
            list.remove(1);
        }
        list.add(1, name2);
    }

    /**
     * Pads so position 2 exists: an empty list becomes [null, null, n3], and [a, b, c, d] becomes
     * [a, b, n3, d].
     */
    public void setName3(NAME3 name3) {
        if (list.size() == 0) {
            list.add(null);
            list.add(null);
        } else if (list.size() == 1) {
            list.add(null);
        } else if (list.size() != 2) {
            list.remove(2);
        }
        list.add(2, name3);
    }

    /**
     * Appends at the end, so on an empty list the model lands at position 0 and getName1 returns
     * it.
     */
    public void add(Model model) {
        list.add(model);
    }

    public List getAll() {
        return list;
    }


    private boolean bgFlag;//背景色

    public boolean isBgFlag() {
        return bgFlag;
    }

    public void setBgFlag(boolean bgFlag) {
        this.bgFlag = bgFlag;
    }

    @Override
    public String toString() {
        return "MainData{" +
                "name1='" + name1 + '\'' +
                ", name2='" + name2 + '\'' +
                ", name3='" + name3 + '\'' +
                ", line=" + line +
                ", id=" + id +
                ", bgFlag=" + bgFlag +
                '}';
    }
}

/*
 * Holds one page of DieseGridData tiles. The page index can be set but has no getter, and the list
 * is stored as passed, not copied.
 */
package com.obvefen.app.entity;

import java.util.List;

/**
 * One page (zero-based) of a paged module grid.
 */
public class PageGridDataList {
    private int page;
    private List<DieseGridData> dieseDatas;

    public void setPage(int page) {
        this.page = page;
    }

    public List<DieseGridData> getDieseDatas() {
        return dieseDatas;
    }

    public void setDieseDatas(List<DieseGridData> dieseDatas) {
        this.dieseDatas = dieseDatas;
    }
}

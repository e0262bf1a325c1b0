/*
 * Holds one page of DieseData rows. The page index can be set but has no getter, and the list is
 * stored as passed, not copied.
 */
package com.obvefen.app.entity;

import java.util.List;

/**
 * One page (zero-based) of a paged text list.
 */
public class PageDataList {
    private int page;
    private List<DieseData> dieseDatas;

    public void setPage(int page) {
        this.page = page;
    }

    public List<DieseData> getDieseDatas() {
        return dieseDatas;
    }

    public void setDieseDatas(List<DieseData> dieseDatas) {
        this.dieseDatas = dieseDatas;
    }
}

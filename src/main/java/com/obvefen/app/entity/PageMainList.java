package com.obvefen.app.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据: one page of list rows. page is the page index, counted from 0.
 */
public class PageMainList {
    private int page;
    private List<MainData<Model, Model, Model>> dieseDatas;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<MainData<Model, Model, Model>> getDieseDatas() {
        return dieseDatas;
    }

    /**
     * Keeps its own copy: callers hand over a list they go on to clear or cut (DataFlow's search).
     */
    public void setDieseDatas(List<MainData<Model, Model, Model>> dieseDatas) {
        this.dieseDatas = new ArrayList<>(dieseDatas);
    }
}

package com.obvefen.app.activity.mainActivity;

/**
 * 主界面视图: how MainPersenterImpl asks its view to show an activation prompt. The type picks
 * what DialogActive's OK does (0 login, 1 date settings, 2 clear and exit, 3 information only).
 */
public interface MainViewInfo {
    void reqActiveDialog(String msg, Integer type);

    void reqActiveDialog(String msg);
}

/*
 * Holds a URL and file name, readable only; getFileName returns file_name.
 */
package com.obvefen.app.entity;

/**
 * 一个软件更新包列表项表示
 */

public class reflashFileInfo{
    String url;
    String file_name;
    public String getUrl() {
        return url;
    }
    public String getFileName() {
        return file_name;
    }
}

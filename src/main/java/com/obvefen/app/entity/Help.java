package com.obvefen.app.entity;

/**
 * The company's help page, sent inside the company info as "help":{"helpUrl":...}.
 */
public class Help {
    private String helpUrl;

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }
}

/*
 * Every getter reads its key from the preferences store on each call, so a new instance sees what
 * any earlier instance saved. Every setter writes its key at once and also keeps the value in a
 * field; setAllData later writes all fields in one pass, so it carries only the values held in
 * this instance. The help URL goes through a Help object rather than a plain String field.
 */
package com.obvefen.app.entity;

import com.briravo.utils.SharedPreferencesHelper;

public class SettingCompanyInfo {
    /*公司的名称*/
    private String companyName;
    /*公司的联系*/
    private String tongXun;
    /*公司的电话*/
    private String companyTel;
    /**
     * Empty until setHelpUrl or the server's "help" object fills it; setHelpUrl and setAllData
     * read it.
     */
    private Help help = new Help();

    /**
     * Reads the stored key, not help, so a Help filled without setHelpUrl or setAllData is not
     * seen here.
     */
    public String getHelpUrl() {
        return sp.getValue("helpUrl");
    }

    public String getVenderDir() {
        return sp.getValue("venderDir");
    }

    /**
     * 设置logo图标旁边的图像;
     */
    private String leftLogo;
    /*
    * 设置的APP的类型
    */
    private String appType;
    /*app的背景颜色*/
    private String bgColor;
    /*app的风格*/
    private String artStyle;
    /*App的名字*/
    private String appName;
    /*公司网址*/
    private String companyUrl;
    /**
     * Captured when the instance is created; every getter and setter goes through this one helper.
     */
    SharedPreferencesHelper sp = SharedPreferencesHelper.getSpp();

    public String getCompanyName() {
        return sp.getValue("companyName");
    }

    public String getTongXun() {
        return sp.getValue("tongXun");
    }

    public String getCompanyTel() {
        return sp.getValue("companyTel");
    }

    public String getCompanyUrl() {
        return sp.getValue("companyUrl");
    }

    public String getArtStyle() {
        return sp.getValue("artStyle");
    }

    public String getAppName() {
        return sp.getValue("appName");
    }

    public String getBgColor() {
        return sp.getValue("bgColor");
    }

    public String getAppType() {
        return sp.getValue("appType");
    }

    public String getLeftLogo() {
        return sp.getValue("leftLogo");
    }

    private String venderDir;

    /**
     * Writes the store first, then the field; most other setters do the reverse, which only
     * matters if putValue throws.
     */
    public void setCompanyName(String companyName) {
        sp.putValue("companyName", companyName);
        this.companyName = companyName;
    }

    public void setTongXun(String tongXun) {
        sp.putValue("tongXun", tongXun);
        this.tongXun = tongXun;
    }

    public void setCompanyTel(String companyTel) {
        this.companyTel = companyTel;
        sp.putValue("companyTel", companyTel);
    }

    public void setCompanyUrl(String companyUrl) {
        this.companyUrl = companyUrl;
        sp.putValue("companyUrl", companyUrl);
    }

    public void setArtStyle(String artStyle) {
        this.artStyle = artStyle;
        sp.putValue("artStyle", artStyle);
    }

    public void setAppName(String appName) {
        this.appName = appName;
        sp.putValue("appName", appName);
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
        sp.putValue("bgColor", bgColor);
    }

    public void setAppType(String appType) {
        this.appType = appType;
        sp.putValue("appType", appType);
    }

    public void setLeftLogo(String leftLogo) {
        this.leftLogo = leftLogo;
        sp.putValue("leftLogo", leftLogo);
    }

    public void setVenderDir(String venderDir) {
        this.venderDir = venderDir;
        sp.putValue("venderDir", venderDir);
    }

    /**
     * help is updated before the preference write.
     */
    public void setHelpUrl(String url) {
        this.help.setHelpUrl(url);
        sp.putValue("helpUrl", url);
    }


    /**
     * Writes every field as it stands; a field this instance never received is passed to putValue
     * as null. The help URL comes from help.getHelpUrl, so it reflects setHelpUrl or whatever
     * filled help.
     */
    public void setAllData() {

        sp.putValue("appType", this.appType);
        sp.putValue("leftLogo", this.leftLogo);
        sp.putValue("venderDir", this.venderDir);
        sp.putValue("helpUrl",this.help.getHelpUrl());

        sp.putValue("companyName", this.companyName);
        sp.putValue("tongXun", this.tongXun);
        sp.putValue("companyTel", this.companyTel);
        sp.putValue("companyUrl", this.companyUrl);
        sp.putValue("artStyle", this.artStyle);
        sp.putValue("appName", this.appName);
        sp.putValue("bgColor", this.bgColor);

    }
}

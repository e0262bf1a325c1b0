package com.obvefen.app.entity;

/**
 * 设置页面的内容类型, passed to SettingActivity as the "layoutType" extra.
 */
public enum SettingLayoutTypeEnum {
    //用户信息
    USER_INFO,
    //产品信息
    PRODUCT_INFO,
    //公司信息
    COMPANY_INFO,
    //登录/切换账号
    CHANGE_ACCOUNT,
    //验证旧手机号
    VERIFY_OLD_PHONE,
    //验证新手机号
    VERIFY_NEW_PHONE,
    //更换VCI
    CHANGE_VCI
}

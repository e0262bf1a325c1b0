package com.obvefen.app.entity;

/**
 * 产品信息. The product page reads its values from ActiveObject and the preferences, so this holder
 * has no members of its own.
 */
public class ProductInfo {
}

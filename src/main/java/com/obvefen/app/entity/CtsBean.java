/*
 * An empty class: it declares no fields, methods or constructors.
 */
package com.obvefen.app.entity;

public class CtsBean {

}

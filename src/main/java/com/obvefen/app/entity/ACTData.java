/*
 * Holds three package-private strings with no accessors.
 */
package com.obvefen.app.entity;

public class ACTData {
    String v1;
    String v2;
    String v3;
}

package com.obvefen.app.activity.base;

/**
 * Model side of the base screen's presenter. It declares no calls of its own.
 */
public interface BaseModelInfo {
}

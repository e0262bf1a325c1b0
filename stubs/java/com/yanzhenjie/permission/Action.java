/*
 * Stand-in for AndPermission's com.yanzhenjie.permission.Action.
 */
package com.yanzhenjie.permission;

/**
 * Stand-in for AndPermission's Action: the code run with the result of a permission request
 * (the granted or the denied permissions).
 */
public interface Action<T> {
    void onAction(T data);
}

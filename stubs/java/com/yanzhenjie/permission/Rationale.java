/*
 * Stand-in for AndPermission's com.yanzhenjie.permission.Rationale.
 */
package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Stand-in for AndPermission's Rationale: shown before asking again for permissions the user
 * refused; it must call executor.execute() to ask or executor.cancel() to give up.
 */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}

/*
 * Stand-in for AndPermission's com.yanzhenjie.permission.RequestExecutor.
 */
package com.yanzhenjie.permission;

/**
 * Stand-in for AndPermission's RequestExecutor: lets a Rationale continue or stop a request.
 */
public interface RequestExecutor {
    /** Ask the system for the permissions now. */
    void execute();

    /** Stop; the request reports the permissions as denied. */
    void cancel();
}

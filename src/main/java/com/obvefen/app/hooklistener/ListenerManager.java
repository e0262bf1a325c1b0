/*
 * Holds the before-click action that HookCore installs. The action is set only through create,
 * which copies it from a Builer.
 */
package com.obvefen.app.hooklistener;

/**
 * 钩子监听管理: holds the listeners HookCore puts in front of the views' own ones.
 */
public class ListenerManager {
    HookListenerContract.OnClickListener mOnClickListener;

    private ListenerManager() {
    }

    public static ListenerManager create(Builer builer) {
        ListenerManager manager = new ListenerManager();
        // A null Builer gives a manager with no action, and HookCore.startHook returns at once for
        // such a manager.
        if (builer != null) {
            manager.mOnClickListener = builer.mOnClickListener;
        }
        return manager;
    }

    public static class Builer {
        HookListenerContract.OnClickListener mOnClickListener;

        public Builer() {
        }

        public Builer buildOnClickListener(HookListenerContract.OnClickListener onClickListener) {
            this.mOnClickListener = onClickListener;
            return this;
        }
    }
}

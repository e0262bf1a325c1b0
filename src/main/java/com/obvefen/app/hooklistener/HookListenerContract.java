package com.obvefen.app.hooklistener;

import android.view.View;

/**
 * 点击监听钩子的约定: what runs before a view's own click listener.
 */
public interface HookListenerContract {

    interface OnClickListener {
        void doInListener(View v);
    }
}

/*
 * Puts a shared action in front of the click listeners already on an activity's views. startHook
 * walks the decor view tree depth first. For each view with a listener, hookOnClick reaches View's
 * hidden listener holder by reflection and replaces its listener with a HookedOnClickListener. The
 * reflective Method and Field are looked up once and cached in the singleton for every later view.
 * A reflection failure ends the whole walk and is only logged.
 */
package com.obvefen.app.hooklistener;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 点击事件钩子: walks the activity's view tree and wraps every click listener already set, so the
 * manager's listener runs first (the click sound) and then the view's own listener. A view that is
 * already wrapped is left alone, so calling it on every onStart is safe. Listeners set later are
 * not wrapped.
 */
public class HookCore {
    private static final String TAG = "HookCore";
    private static HookCore hookCore;
    private Method getListenerInfo;
    private Field onClickListenerField;

    public static synchronized HookCore getInstance() {
        if (hookCore == null) {
            hookCore = new HookCore();
        }
        return hookCore;
    }

    private HookCore() {
    }

    public void startHook(Activity activity, ListenerManager listenerManager) {
        // Without an action to put in front there is nothing to wrap, so the tree is not walked.
        if (activity == null || listenerManager == null || listenerManager.mOnClickListener == null) {
            return;
        }
        try {
            hookViews(activity.getWindow().getDecorView(), listenerManager);
        } catch (Throwable t) {
            Log.v(TAG, "startHook", t);
        }
    }

    private void hookViews(View view, ListenerManager listenerManager) throws ReflectiveOperationException {
        if (view == null) {
            return;
        }
        if (view.hasOnClickListeners()) {
            hookOnClick(view, listenerManager);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookViews(group.getChildAt(i), listenerManager);
            }
        }
    }

    private void hookOnClick(View view, ListenerManager listenerManager) throws ReflectiveOperationException {
        if (getListenerInfo == null) {
            getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
        }
        Object listenerInfo = getListenerInfo.invoke(view);
        if (listenerInfo == null) {
            return;
        }
        if (onClickListenerField == null) {
            // The field is looked up on the class of the first holder found and then reused for
            // every later view.
            onClickListenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            onClickListenerField.setAccessible(true);
        }
        View.OnClickListener original = (View.OnClickListener) onClickListenerField.get(listenerInfo);
        // Skipping an already wrapped listener stops repeat calls from stacking wrappers, which
        // would run the action more than once per click.
        if (original == null || original instanceof HookedOnClickListener) {
            return;
        }
        onClickListenerField.set(listenerInfo, new HookedOnClickListener(original, listenerManager.mOnClickListener));
    }

    static class HookedOnClickListener implements View.OnClickListener {
        private final View.OnClickListener original;
        private final HookListenerContract.OnClickListener before;

        HookedOnClickListener(View.OnClickListener original, HookListenerContract.OnClickListener before) {
            this.original = original;
            this.before = before;
        }

        @Override
        public void onClick(View v) {
            // If the manager's action throws, the view's own listener is not called for that
            // click.
            before.doInListener(v);
            original.onClick(v);
        }
    }
}

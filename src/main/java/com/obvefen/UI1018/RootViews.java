/*
 * Keeps one process-wide list of views that also remembers the latest view added or set;
 * getRootViews lazily creates the shared instance on its first call.
 */
package com.obvefen.UI1018;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class RootViews extends ArrayList<View> {

    static RootViews rootViews;
    View view;

    public synchronized View getView() {
        return view;
    }

    public synchronized void setView(View view) {
        Log.v("UI1018","RootViews setView"+view);

        this.view = view;
    }

    public static RootViews getRootViews() {

        if (rootViews == null) {
            rootViews = new RootViews();
        }
        return rootViews;
    }

    @Override
    public boolean add(View view) {
        // Recording first means getView returns the new view as soon as add returns.
        setView(view);
        return super.add(view);
    }
}

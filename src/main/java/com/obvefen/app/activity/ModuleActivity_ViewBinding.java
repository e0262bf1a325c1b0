/*
 * Connects ModuleActivity to its layout: it binds the grid into rvList and forwards Prev and Next
 * taps through debounced listeners to target.onClick. unbind reverses these steps in order and
 * then calls the base unbind.
 */
package com.obvefen.app.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

/**
 * Binds ModuleActivity's module grid and routes the Prev/Next page buttons to its onClick.
 */
public class ModuleActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ModuleActivity target;
    /**
     * Kept only so unbind can detach the page-button listeners.
     */
    private View viewPrev;
    private View viewNext;

    public ModuleActivity_ViewBinding(ModuleActivity target) {
        // Uses the decor view, so the ids are found anywhere in the window once the layout is set.
        this(target, target.getWindow().getDecorView());
    }

    public ModuleActivity_ViewBinding(final ModuleActivity target, View source) {
        super(target, source);
        this.target = target;
        // Throws IllegalStateException if rv_list is missing or not a RecyclerView.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.prev, "method 'onClick'");
        viewPrev = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Both buttons share one handler, which must branch on p0's id to tell prev from
                // next.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.next, "method 'onClick'");
        viewNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ModuleActivity target = this.target;
        // A second unbind throws; the target is nulled first so the failure comes before any view
        // is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.rvList = null;

        // The listeners hold target, so they are removed before the view fields are dropped.
        viewPrev.setOnClickListener(null);
        viewPrev = null;
        viewNext.setOnClickListener(null);
        viewNext = null;

        super.unbind();
    }
}

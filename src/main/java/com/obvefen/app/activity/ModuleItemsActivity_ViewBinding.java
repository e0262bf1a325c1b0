/*
 * Connects ModuleItemsActivity to its layout: the constructor looks up rvList and re_layout and
 * sends taps on the prev, next and back views to target.onClick through debouncing listeners. The
 * three view fields keep those views so unbind can detach the listeners and clear every reference;
 * a second unbind then throws IllegalStateException.
 */
package com.obvefen.app.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

public class ModuleItemsActivity_ViewBinding extends BaseActivity_ViewBinding{
    private ModuleItemsActivity target ;
    private View view2131230802;
    private View view2131231009;
    private View view2131231029;

    /**
     * Uses the window's decor view as the root for every lookup.
     */
    public ModuleItemsActivity_ViewBinding(ModuleItemsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ModuleItemsActivity_ViewBinding(final ModuleItemsActivity target, View source) {
        super(target,source);
        this.target = target;
        // findRequiredViewAsType fails if the id is missing or the view has another type, so the
        // layout must contain both views.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        target.re_layout = Utils.findRequiredViewAsType(source, R.id.re_layout, "field 're_layout'", RelativeLayout.class);
        View view = Utils.findRequiredView(source, R.id.prev, "method 'onClick'");
        view2131231029 = view;
        // DebouncingOnClickListener drops rapid repeated taps, so a quick burst on prev or next
        // changes the page once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.next, "method 'onClick'");
        view2131231009 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
        view2131230802 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ModuleItemsActivity target = this.target;
        // Guards against unbinding twice, since the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.rvList = null;
        target.re_layout = null;

        view2131231029.setOnClickListener(null);
        view2131231029 = null;
        view2131231009.setOnClickListener(null);
        view2131231009 = null;
        view2131230802.setOnClickListener(null);
        view2131230802 = null;

        super.unbind();
    }
}

/*
 * Connects six menu tiles of KMDieselActivity to its onClick method and undoes that connection in
 * unbind. The constructor first lets BaseActivity_ViewBinding bind the base views, then looks up
 * each tile under the given root and gives it a debouncing listener that forwards the tapped view
 * to target.onClick. unbind may run only once: it clears the target, detaches and drops every tile
 * listener, and only then calls the base unbind.
 */
package com.obvefen.app.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

public class KMDieselActivity_ViewBinding extends BaseActivity_ViewBinding {
    private KMDieselActivity target;

    private View viewDiesel;
    private View viewAftertreatment;
    private View viewEngine;
    private View viewMechanical;
    private View viewVehicle;
    private View viewObd;

    @UiThread
    public KMDieselActivity_ViewBinding(KMDieselActivity target) {
        // Uses the window's decor view as the search root, so the tiles must already be in the
        // content view; construct this after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public KMDieselActivity_ViewBinding(final KMDieselActivity target, View source) {
        super(target,source);
        this.target = target;


        // findRequiredView throws if the id is not found under source; the string names the
        // binding in that error message.
        viewDiesel = Utils.findRequiredView(source, R.id.diesel, "method 'onClick'");
        // The debouncing listener ignores further clicks until the main thread re-enables clicks
        // after the first, so a fast double tap starts one screen.
        viewDiesel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        viewAftertreatment = Utils.findRequiredView(source, R.id.aftertreatment, "method 'onClick'");
        viewAftertreatment.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


        viewEngine = Utils.findRequiredView(source, R.id.engine, "method 'onClick'");
        viewEngine.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


        viewMechanical = Utils.findRequiredView(source, R.id.mechanical, "method 'onClick'");
        viewMechanical.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


        viewVehicle = Utils.findRequiredView(source, R.id.vehicle, "method 'onClick'");
        viewVehicle.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


        viewObd = Utils.findRequiredView(source, R.id.obd, "method 'onClick'");
        viewObd.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second call throws because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing each listener drops the anonymous object that holds the activity, so the views
        // no longer reach it.
        viewDiesel.setOnClickListener(null);
        viewDiesel = null;
        viewAftertreatment.setOnClickListener(null);
        viewAftertreatment = null;
        viewEngine.setOnClickListener(null);
        viewEngine = null;
        viewMechanical.setOnClickListener(null);
        viewMechanical = null;
        viewVehicle.setOnClickListener(null);
        viewVehicle = null;
        viewObd.setOnClickListener(null);
        viewObd = null;

        // Base bindings are released after this class's own, the reverse of the constructor's
        // order.
        super.unbind();
    }
}

/*
 * Attaches click handling to SXActivity's layout without filling any activity fields. Each of the
 * eight tile views gets a debounced listener that forwards the clicked view to target.onClick, and
 * the view is kept here. unbind may run only once: it forgets the target, removes all eight
 * listeners and then calls the base unbind.
 */
package com.obvefen.app.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

/**
 * ButterKnife binding for SXActivity that routes its eight tile ids to target.onClick and detaches
 * them again in unbind.
 */
public class SXActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Only a guard against a second unbind, because no activity fields are written through it.
     */
    private SXActivity target;

    /**
     * The eight tiles, kept so unbind can remove their listeners.
     */
    private View viewDiesel;
    private View viewEngine;
    private View viewVehicle;
    private View viewMechanical;
    private View viewAftertreatment;
    private View viewV1;
    private View viewV2;
    private View viewV3;

    /**
     * Must run on the main thread, like any view access.
     */
    @UiThread
    public SXActivity_ViewBinding(SXActivity target) {
        // Looks up the ids under the window's decor view, so setContentView has to be done first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SXActivity_ViewBinding(final SXActivity target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredView throws IllegalStateException if the diesel id is not in the layout, and
        // the binding stops there.
        viewDiesel = Utils.findRequiredView(source, R.id.diesel, "method 'onClick'");
        // The debouncing drops a tap that comes before the previous tap's re-enable has run on the
        // main thread, so a quick double tap on two tiles opens only the first.
        viewDiesel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every tile shares this handler, so onClick has to branch on p0's id.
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

        viewVehicle = Utils.findRequiredView(source, R.id.vehicle, "method 'onClick'");
        viewVehicle.setOnClickListener(new DebouncingOnClickListener() {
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

        viewAftertreatment = Utils.findRequiredView(source, R.id.aftertreatment, "method 'onClick'");
        viewAftertreatment.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // v1 to v3 are wired exactly like the named tiles above.
        viewV1 = Utils.findRequiredView(source, R.id.v1, "method 'onClick'");
        viewV1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        viewV2 = Utils.findRequiredView(source, R.id.v2, "method 'onClick'");
        viewV2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        viewV3 = Utils.findRequiredView(source, R.id.v3, "method 'onClick'");
        viewV3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Unbinding a second time throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // The listeners captured target, so clearing them lets the activity be freed even if a
        // view is still referenced elsewhere.
        viewDiesel.setOnClickListener(null);
        viewDiesel = null;
        viewEngine.setOnClickListener(null);
        viewEngine = null;
        viewVehicle.setOnClickListener(null);
        viewVehicle = null;
        viewMechanical.setOnClickListener(null);
        viewMechanical = null;
        viewAftertreatment.setOnClickListener(null);
        viewAftertreatment = null;
        viewV1.setOnClickListener(null);
        viewV1 = null;
        viewV2.setOnClickListener(null);
        viewV2 = null;
        viewV3.setOnClickListener(null);
        viewV3 = null;

        // The base binding is released last, after the tiles.
        super.unbind();
    }
}

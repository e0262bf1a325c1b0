/*
 * Wires the six menu tiles of OEMDieselActivity to its onClick handler and releases them again in
 * unbind. The constructor binds the base views through the superclass, then finds each tile under
 * the source root and attaches a debouncing listener that passes the tapped view to
 * target.onClick. unbind is single-use: it nulls the target, strips every tile listener and
 * reference, and then delegates to the base unbind.
 */
package com.obvefen.app.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

public class OEMDieselActivity_ViewBinding extends BaseActivity_ViewBinding {

    private OEMDieselActivity target;

    private View viewDiesel;
    private View viewAftertreatment;
    private View viewEngine;
    private View viewMechanical;
    private View viewVehicle;
    private View viewObd;

    @UiThread
    public OEMDieselActivity_ViewBinding(OEMDieselActivity target) {
        // The decor view serves as root, so the layout must be set before this runs or the lookups
        // below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OEMDieselActivity_ViewBinding(final OEMDieselActivity target, View source) {
        super(target,source);


        this.target = target;

        // Throws if the id is missing under source; the text describes the binding in that error.
        viewDiesel = Utils.findRequiredView(source, R.id.diesel, "method 'onClick'");
        // A second click arriving before clicks are re-enabled on the main thread is dropped, so
        // rapid taps open one screen.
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
        // Calling unbind twice throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Listeners are detached before the fields are cleared, so the views stop holding the
        // anonymous listeners that point at the activity.
        viewDiesel.setOnClickListener(null);
        viewDiesel = null;
        viewAftertreatment.setOnClickListener(null);
        viewAftertreatment = null;
        viewEngine.setOnClickListener(null);
        viewEngine = null;
        viewMechanical.setOnClickListener(null);
        viewMechanical= null;
        viewVehicle.setOnClickListener(null);
        viewVehicle = null;
        viewObd.setOnClickListener(null);
        viewObd = null;

        // The superclass releases its bindings last, mirroring the constructor, which bound them
        // first.
        super.unbind();
    }
}

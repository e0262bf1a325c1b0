/*
 * Binds BaseActivity's shared title and bottom-bar views in the ButterKnife style. The constructor
 * looks up each view by id in the source, stores it in the matching target field, and gives the
 * clickable ones a debounced listener that forwards to target.OnClick. Views with listeners are
 * also kept here so unbind can detach them. unbind clears every target field and listener and can
 * succeed only once; a second call throws IllegalStateException.
 */
package com.obvefen.app.activity.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;
    private View backView;
    private View helpView;
    private View imStatusView;
    private View screenShotView;
    private View batteryStatusView;
    private View screenHomeView;

    /**
     * The window's decor view is the source, so the activity's content must already be set or the
     * lookups below fail.
     */
    public BaseActivity_ViewBinding(BaseActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BaseActivity_ViewBinding(final BaseActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing, so the layout must contain every id used
        // here; the description string goes into that exception's message.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'OnClick'");
        target.back = view;
        this.backView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks before calling doClick.
        view.setOnClickListener((new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        }));
        view = Utils.findRequiredView(source, R.id.help, "field 'help' and method 'OnClick'");
        target.help = view;
        this.helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // These six views get no listener, so unbind only has to clear their fields.
        target.comit = Utils.findRequiredView(source, R.id.comit, "field 'comit'");
        target.prev = Utils.findRequiredView(source, R.id.prev, "field 'prev'");
        target.next = Utils.findRequiredView(source, R.id.next, "field 'next'");
        target.cdsSelect_bt = Utils.findRequiredView(source, R.id.cdsSelect_bt, "field 'cdsSelect_bt'");
        target.buttom_three = Utils.findRequiredView(source, R.id.buttom_three, "field 'buttom_three'");
        target.buttom_four = Utils.findRequiredView(source, R.id.buttom_four, "field 'buttom_four'");
        view = Utils.findRequiredView(source, R.id.im_status, "field 'im_status' and method 'OnClick'");
        // castView throws unless the view found is an ImageView.
        target.im_status = Utils.castView(view, R.id.im_status, "field 'im_status'", ImageView.class);
        this.imStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.screen_shot, "field 'screen_shot' and method 'OnClick'");
        target.screen_shot = Utils.castView(view, R.id.screen_shot, "field 'screen_shot'", ImageView.class);
        this.screenShotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // findRequiredViewAsType combines the lookup and the type check in one call.
        target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);

        view = Utils.findRequiredView(source, R.id.battery_status, "field 'battery_status' and method 'OnClick'");
        target.battery_status = Utils.castView(view, R.id.battery_status, "field 'battery_status'", ImageView.class);
        this.batteryStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        target.layoutUpdate = Utils.findRequiredViewAsType(source, R.id.layout_update, "field 'layoutUpdate'", LinearLayout.class);
        // screen_home only gets a listener and sets no target field; its view is kept so unbind
        // can remove that listener.
        view = Utils.findRequiredView(source, R.id.screen_home, "method 'OnClick'");
        this.screenHomeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // this.target is cleared before the fields are, so a repeat unbind reaches the exception
        // branch.
        BaseActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.back = null;
            target.help = null;
            target.comit = null;
            target.prev = null;
            target.next = null;
            target.cdsSelect_bt = null;
            target.buttom_three = null;
            target.buttom_four = null;
            target.im_status = null;
            target.screen_shot = null;
            target.titleName = null;
            target.battery_status = null;
            target.layoutUpdate = null;
            // Each listener captures target, so removing them stops the views from keeping a
            // reference to the activity.
            this.backView.setOnClickListener(null);
            this.backView = null;
            this.helpView.setOnClickListener(null);
            this.helpView = null;
            this.imStatusView.setOnClickListener(null);
            this.imStatusView = null;
            this.screenShotView.setOnClickListener(null);
            this.screenShotView = null;
            this.batteryStatusView.setOnClickListener(null);
            this.batteryStatusView = null;
            this.screenHomeView.setOnClickListener(null);
            this.screenHomeView = null;
        }
    }
}

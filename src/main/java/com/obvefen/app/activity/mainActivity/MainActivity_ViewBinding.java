/*
 * Looks up ten required views in the activity layout and gives each a debounced click listener.
 * Each listener passes the clicked view to the activity's single onClick handler. The views are
 * kept so unbind can undo this. Construction needs the layout already set, and unbind may run only
 * once.
 */
package com.obvefen.app.activity.mainActivity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

/**
 * ButterKnife binding for MainActivity. It routes clicks on ten views to target.onClick and keeps
 * each view so unbind can detach its listener.
 */
public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind treats null as the marker that bindings are
   * already cleared.
   */
  private MainActivity target;

  private View dieselView;

  private View scrView;

  private View settingView;

  private View reflashView;

  private View backView;

  private View aftertreatmentView;

  private View aidiagnosesView;

  private View cdsSelectBtView;

  private View newenergyView;

  private View supportView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no source given, views are searched from the activity window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    // The base binding runs first and binds its own views before this class adds the ten click
    // targets.
    super(target, source);

    this.target = target;

    View view;
    // Fails with an exception naming onClick if the id is absent from source, instead of returning
    // null.
    view = Utils.findRequiredView(source, R.id.diesel, "method 'onClick'");
    dieselView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick. Each view
    // passes itself as p0, so onClick can tell the ten views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.scr, "method 'onClick'");
    scrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "method 'onClick'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reflash, "method 'onClick'");
    reflashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.aftertreatment, "method 'onClick'");
    aftertreatmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.aidiagnoses, "method 'onClick'");
    aidiagnosesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cdsSelect_bt, "method 'onClick'");
    cdsSelectBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.newenergy, "method 'onClick'");
    newenergyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.support, "method 'onClick'");
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of using views that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops its reference to target, so the views no longer keep the
    // activity reachable after unbind.
    dieselView.setOnClickListener(null);
    dieselView = null;
    scrView.setOnClickListener(null);
    scrView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    reflashView.setOnClickListener(null);
    reflashView = null;
    backView.setOnClickListener(null);
    backView = null;
    aftertreatmentView.setOnClickListener(null);
    aftertreatmentView = null;
    aidiagnosesView.setOnClickListener(null);
    aidiagnosesView = null;
    cdsSelectBtView.setOnClickListener(null);
    cdsSelectBtView = null;
    newenergyView.setOnClickListener(null);
    newenergyView = null;
    supportView.setOnClickListener(null);
    supportView = null;

    // The base bindings are released last, after this class has cleared its own.
    super.unbind();
  }
}

/*
 * Connects UpdateModuleActivity to its layout. The constructor looks up each required view under a
 * root view. It stores three of them on the activity as CheckBox fields and one as a LinearLayout
 * field, and it gives six views click listeners that all forward to the activity's one onClick.
 * The binding keeps its own references to the clicked views so that unbind can detach their
 * listeners, clear the activity's fields and then release the base binding. unbind may run only
 * once after construction.
 */
package com.obvefen.app.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

public class UpdateModuleActivity_ViewBinding extends BaseActivity_ViewBinding {
  private UpdateModuleActivity target;

  private View viewSelectAll;

  private View viewDownload;

  private View viewStop;

  private View viewPrev;

  private View viewNext;

  private View viewBack;

  public UpdateModuleActivity_ViewBinding(UpdateModuleActivity target) {
    // Uses the window's decor view as the root, so every lookup below searches the whole activity
    // view tree.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateModuleActivity_ViewBinding(final UpdateModuleActivity target, View source) {
    super(target, source);

    // Held so unbind can null the activity's fields; once it is null here, the binding counts as
    // released.
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is absent, so a layout missing any
    // of these ids fails at bind time rather than at first use.
    view = Utils.findRequiredView(source, R.id.select_all, "field 'selectAllBt' and method 'onClick'");
    target.selectAllBt = Utils.castView(view, R.id.select_all, "field 'selectAllBt'", CheckBox.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.download_bt, "field 'downloadBt' and method 'onClick'");
    target.downloadBt = Utils.castView(view, R.id.download_bt, "field 'downloadBt'", CheckBox.class);
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_bt, "field 'stopBt' and method 'onClick'");
    target.stopBt = Utils.castView(view, R.id.stop_bt, "field 'stopBt'", CheckBox.class);
    viewStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.reLayout = Utils.findRequiredViewAsType(source, R.id.down_layout, "field 'reLayout'", LinearLayout.class);
    // The prev, next and back views only get a click listener and are not stored on the activity.
    view = Utils.findRequiredView(source, R.id.prev, "method 'onClick'");
    viewPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'onClick'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UpdateModuleActivity target = this.target;
    // A second unbind throws instead of calling setOnClickListener on references that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectAllBt = null;
    target.downloadBt = null;
    target.stopBt = null;
    target.reLayout = null;

    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewStop.setOnClickListener(null);
    viewStop = null;
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    // The base binding is released last, after this class's own fields and listeners.
    super.unbind();
  }
}

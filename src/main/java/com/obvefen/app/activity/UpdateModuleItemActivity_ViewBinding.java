/*
 * Connects UpdateModuleItemActivity to its layout, and the activity's ButterKnife.bind call
 * creates it. The constructor fetches required views from the root and assigns three CheckBoxes
 * and two LinearLayouts to the activity's fields. It also points the click listeners of the
 * select-all, download, stop and help views at the activity's onClick. unbind reverses this: it
 * nulls the activity's fields, detaches the four listeners it kept references to, then releases
 * the base binding, and it throws if the binding was already cleared.
 */
package com.obvefen.app.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

public class UpdateModuleItemActivity_ViewBinding extends BaseActivity_ViewBinding {
  private UpdateModuleItemActivity target;

  private View viewSelectAll;

  private View viewDownload;

  private View viewStop;

  private View viewHelp;

  public UpdateModuleItemActivity_ViewBinding(UpdateModuleItemActivity target) {
    // Roots every lookup at the decor view, covering the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateModuleItemActivity_ViewBinding(final UpdateModuleItemActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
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
    // remoteLayout is the panel the activity shows and hides with its help toggle; a layout
    // without remote_layout fails here at bind time.
    target.remoteLayout = Utils.findRequiredViewAsType(source, R.id.remote_layout, "field 'remoteLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.help, "method 'onClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UpdateModuleItemActivity target = this.target;
    // Guards against unbinding twice, since the view references below are already null after the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectAllBt = null;
    target.downloadBt = null;
    target.stopBt = null;
    target.reLayout = null;
    target.remoteLayout = null;

    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewStop.setOnClickListener(null);
    viewStop = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;

    super.unbind();
  }
}

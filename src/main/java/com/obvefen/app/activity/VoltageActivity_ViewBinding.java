/*
 * Pairs each constructor with unbind: the constructor sets the field and the click listener, and
 * unbind clears both, then the base bindings.
 */
package com.obvefen.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

/**
 * Binds VoltageActivity's own cdsSelect_bt field (it hides BaseActivity's) and routes the setting
 * button to target.onClick. The base binding binds the shared title and bottom bar views.
 */
public class VoltageActivity_ViewBinding extends BaseActivity_ViewBinding {
  private VoltageActivity target;

  private View settingClickView;

  public VoltageActivity_ViewBinding(VoltageActivity target) {
    // Without an explicit source view, views are looked up in the activity's whole window decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public VoltageActivity_ViewBinding(final VoltageActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the quoted text names the member in that
    // error.
    target.cdsSelect_bt = Utils.findRequiredView(source, R.id.cdsSelect_bt, "field 'cdsSelect_bt'");
    view = Utils.findRequiredView(source, R.id.setting, "method 'onClick'");
    settingClickView = view;
    // Debouncing makes a burst of rapid taps call onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VoltageActivity target = this.target;
    // A second unbind throws, because the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cdsSelect_bt = null;

    // Dropping the listener releases its hold on the activity.
    settingClickView.setOnClickListener(null);
    settingClickView = null;

    super.unbind();
  }
}

/*
 * ButterKnife binding for `PhotoActivity`. It looks up `rv_list` and `re_layout` in the source
 * view and assigns them to the activity, throwing if either view is missing or has the wrong type.
 * `unbind` clears both fields, and a second call throws.
 */
package com.obvefen.app.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

public class PhotoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PhotoActivity target;

  public PhotoActivity_ViewBinding(PhotoActivity target) {
    // With no source view given, the window's decor view is searched, so views must be looked up
    // after `setContentView`.
    this(target, target.getWindow().getDecorView());
  }

  public PhotoActivity_ViewBinding(PhotoActivity target, View source) {
    super(target, source);

    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.re_layout = Utils.findRequiredViewAsType(source, R.id.re_layout, "field 're_layout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.re_layout = null;

    super.unbind();
  }
}

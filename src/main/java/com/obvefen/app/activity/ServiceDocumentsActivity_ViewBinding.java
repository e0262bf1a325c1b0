/*
 * Each constructor first lets the base binding bind the shared screen views. It then looks up this
 * screen's list, its container and the two bar buttons under source; the one-argument form uses
 * the window's decor view as that root. unbind works in reverse: it clears this class's fields and
 * listeners, then calls the base unbind.
 */
package com.obvefen.app.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

/**
 * Binds ServiceDocumentsActivity's list and its measured container, and routes the bar's next and
 * prev buttons to target.onClick.
 */
public class ServiceDocumentsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ServiceDocumentsActivity target;

  /**
   * The click-only views are kept here rather than on the target, so unbind can detach their
   * listeners.
   */
  private View nextClickView;

  private View prevClickView;

  public ServiceDocumentsActivity_ViewBinding(ServiceDocumentsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ServiceDocumentsActivity_ViewBinding(final ServiceDocumentsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing id or a view of another type throws at bind time, and the quoted text names the
    // field in the error.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.re_layout = Utils.findRequiredViewAsType(source, R.id.re_layout, "field 're_layout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.next, "method 'onClick'");
    nextClickView = view;
    // Both buttons share target.onClick, which tells them apart by the view it receives; the
    // debouncing listener drops a repeat click in the same frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prev, "method 'onClick'");
    prevClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ServiceDocumentsActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.re_layout = null;

    nextClickView.setOnClickListener(null);
    nextClickView = null;
    prevClickView.setOnClickListener(null);
    prevClickView = null;

    super.unbind();
  }
}

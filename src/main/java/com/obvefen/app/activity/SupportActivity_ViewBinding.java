/*
 * ButterKnife binding for `SupportActivity`. It finds five views in the source view and sends each
 * one's clicks through a debouncing listener to `target.onClick`, which receives the view. Four of
 * them are ImageViews also assigned to activity fields; `act_support_xiucewuyou` is kept only for
 * its click. `unbind` clears the fields, detaches all five listeners and throws if called twice.
 */
package com.obvefen.app.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

public class SupportActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SupportActivity target;

  /**
   * Each `ClickView` field keeps its view so `unbind` can remove the listener.
   */
  private View repairdataClickView;

  private View captureviewClickView;

  private View circuitdiagramClickView;

  private View testreportClickView;

  private View actSupportXiucewuyouClickView;

  public SupportActivity_ViewBinding(SupportActivity target) {
    // The decor view is the search root, so this constructor needs the content view already set.
    this(target, target.getWindow().getDecorView());
  }

  public SupportActivity_ViewBinding(final SupportActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.repairdata, "field 'repairdata' and method 'onClick'");
    // `castView` throws if the view found is not an ImageView, naming the field in the message.
    target.repairdata = Utils.castView(view, R.id.repairdata, "field 'repairdata'", ImageView.class);
    repairdataClickView = view;
    // Clicks that come too close together are dropped before reaching `onClick`.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.captureview, "field 'captureview' and method 'onClick'");
    target.captureview = Utils.castView(view, R.id.captureview, "field 'captureview'", ImageView.class);
    captureviewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.circuitdiagram, "field 'circuitdiagram' and method 'onClick'");
    target.circuitdiagram = Utils.castView(view, R.id.circuitdiagram, "field 'circuitdiagram'", ImageView.class);
    circuitdiagramClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.testreport, "field 'testreport' and method 'onClick'");
    target.testreport = Utils.castView(view, R.id.testreport, "field 'testreport'", ImageView.class);
    testreportClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Found only to receive the shared click handler, so missing this id still throws.
    view = Utils.findRequiredView(source, R.id.act_support_xiucewuyou, "method 'onClick'");
    actSupportXiucewuyouClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SupportActivity target = this.target;
    // `target` becomes null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.repairdata = null;
    target.captureview = null;
    target.circuitdiagram = null;
    target.testreport = null;

    // Removing the listeners stops the views from keeping the activity reachable after unbinding.
    repairdataClickView.setOnClickListener(null);
    repairdataClickView = null;
    captureviewClickView.setOnClickListener(null);
    captureviewClickView = null;
    circuitdiagramClickView.setOnClickListener(null);
    circuitdiagramClickView = null;
    testreportClickView.setOnClickListener(null);
    testreportClickView = null;
    actSupportXiucewuyouClickView.setOnClickListener(null);
    actSupportXiucewuyouClickView = null;

    super.unbind();
  }
}

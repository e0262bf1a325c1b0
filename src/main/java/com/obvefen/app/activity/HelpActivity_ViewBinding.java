/*
 * Puts HelpActivity's WebView into its webView field and clears that field again on unbind, after
 * the base binding has handled the shared bars.
 */
package com.obvefen.app.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

/**
 * Binds HelpActivity's WebView on top of the base title/bottom bar bindings.
 */
public class HelpActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HelpActivity target;

  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws IllegalStateException if the layout has no web_view or it is not a WebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    // A second unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}

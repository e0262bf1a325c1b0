/*
 * Puts PdfShowActivity's PDFView into its pdfView field on top of the base bindings, and clears it
 * on unbind.
 */
package com.obvefen.app.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

/**
 * Binds PdfShowActivity's PDF view on top of the base title/bottom bar bindings.
 */
public class PdfShowActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PdfShowActivity target;

  public PdfShowActivity_ViewBinding(PdfShowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PdfShowActivity_ViewBinding(PdfShowActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws IllegalStateException if the layout lacks pdfView or it is not a PDFView.
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
  }

  @Override
  public void unbind() {
    PdfShowActivity target = this.target;
    // Unbinding twice throws rather than silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;

    super.unbind();
  }
}

/*
 * Binds the views of a DialogXiuCeWuYouInfo dialog to its fields and routes clicks on its two
 * prompt images to its onClick method. Construction looks up each view under the given root,
 * stores it on the target, and gives the two prompt views debouncing listeners; unbind reverses
 * this once. The picture and tip views get fields only, with no listener.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogXiuCeWuYouInfo_ViewBinding implements Unbinder {
  private DialogXiuCeWuYouInfo target;

  /**
   * Kept only so unbind can detach the click listener after the dialog's own field has been
   * nulled.
   */
  private View promptCalView;
  private View promptSubView;

  public DialogXiuCeWuYouInfo_ViewBinding(DialogXiuCeWuYouInfo target) {
    // A dialog has no root view of its own, so its window's decor view is the search root; the
    // dialog's content must already be set or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public DialogXiuCeWuYouInfo_ViewBinding(final DialogXiuCeWuYouInfo target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so a layout without prompt_cal
    // fails at bind time.
    view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
    target.promptCal = Utils.castView(view, R.id.prompt_cal, "field 'promptCal'", ImageView.class);
    promptCalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_sub, "field 'promptSub' and method 'onClick'");
    target.promptSub = Utils.castView(view, R.id.prompt_sub, "field 'promptSub'", ImageView.class);
    promptSubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.dia_image = Utils.findRequiredViewAsType(source, R.id.dia_image_url, "field 'dia_image'", ImageView.class);
    target.diaImageTips = Utils.findRequiredViewAsType(source, R.id.dia_image_tips, "field 'diaImageTips'", TextView.class);
  }

  @Override
  public void unbind() {
    DialogXiuCeWuYouInfo target = this.target;
    // A second unbind call fails here instead of touching view fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.promptCal = null;
    target.promptSub = null;
    target.dia_image = null;
    target.diaImageTips = null;

    promptCalView.setOnClickListener(null);
    promptCalView = null;
    promptSubView.setOnClickListener(null);
    promptSubView = null;
  }
}

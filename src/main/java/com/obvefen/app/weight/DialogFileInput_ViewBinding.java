/*
 * Binds a DialogFileInput to its layout. Only the path text becomes a dialog field. The
 * folder-picker, Cancel and Submit views are kept only in this binding, each with a debouncing
 * listener that forwards to the dialog's onClick. unbind clears the field and all three listeners,
 * and throws if called again.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogFileInput_ViewBinding implements Unbinder {
  private DialogFileInput target;

  private View selectInputPathClickView;
  private View cancleClickView;
  private View subClickView;

  public DialogFileInput_ViewBinding(DialogFileInput target) {
    // Depends on the dialog window's decor view already holding the layout.
    this(target, target.getWindow().getDecorView());
  }

  public DialogFileInput_ViewBinding(final DialogFileInput target, View source) {
    this.target = target;

    target.inputPath = Utils.findRequiredViewAsType(source, R.id.input_path, "field 'inputPath'", TextView.class);
    View view;
    // The description names only the method, because this view is not stored on the dialog.
    view = Utils.findRequiredView(source, R.id.select_input_path, "method 'onClick'");
    selectInputPathClickView = view;
    // Debouncing keeps a fast double tap from starting the file chooser twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_cal, "method 'onClick'");
    cancleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_sub, "method 'onClick'");
    subClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DialogFileInput target = this.target;
    // target becomes null after the first call, which marks the binding as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputPath = null;

    // Each listener captured the dialog, so removing all three lets it be released.
    selectInputPathClickView.setOnClickListener(null);
    selectInputPathClickView = null;
    cancleClickView.setOnClickListener(null);
    cancleClickView = null;
    subClickView.setOnClickListener(null);
    subClickView = null;
  }
}

/*
 * Binds a DialogFileOutput to its layout. It assigns the name input and folder text to the
 * dialog's fields. The folder-picker icon, Cancel and Submit get debouncing listeners that forward
 * to the dialog's onClick. Those three views stay only in this binding. The folder text view is a
 * field but gets no listener here. unbind reverses the field and listener setup, once.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogFileOutput_ViewBinding implements Unbinder {
  private DialogFileOutput target;

  private View selectOutputPathClickView;
  private View cancleClickView;
  private View subClickView;

  public DialogFileOutput_ViewBinding(DialogFileOutput target) {
    // Looks up ids under the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public DialogFileOutput_ViewBinding(final DialogFileOutput target, View source) {
    this.target = target;

    // Throws if output_path is missing or is not an EditText, naming the field in the message.
    target.fileNameInput = Utils.findRequiredViewAsType(source, R.id.output_path, "field 'fileNameInput'", EditText.class);
    target.outputFolder = Utils.findRequiredViewAsType(source, R.id.output_path_folder, "field 'outputFolder'", TextView.class);
    View view;
    // The folder text view gets no click listener here; only this picker icon opens the chooser.
    view = Utils.findRequiredView(source, R.id.select_output_path, "method 'onClick'");
    selectOutputPathClickView = view;
    // Debouncing keeps a fast double tap from opening two chooser activities.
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
    DialogFileOutput target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileNameInput = null;
    target.outputFolder = null;

    // Removing all three listeners drops their captured reference to the dialog, so it can be
    // released.
    selectOutputPathClickView.setOnClickListener(null);
    selectOutputPathClickView = null;
    cancleClickView.setOnClickListener(null);
    cancleClickView = null;
    subClickView.setOnClickListener(null);
    subClickView = null;
  }
}

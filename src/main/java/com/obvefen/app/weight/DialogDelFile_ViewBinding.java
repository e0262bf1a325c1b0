package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

/**
 * Binds DialogDelFile's text and two icons. Clicks on either icon go to the dialog's onClick.
 */
public class DialogDelFile_ViewBinding implements Unbinder {
  private DialogDelFile target;

  private View promptOkClickView;
  private View promptCalClickView;

  public DialogDelFile_ViewBinding(DialogDelFile target) {
    // Looks the views up in the window's decor view, so the dialog must have its content set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public DialogDelFile_ViewBinding(final DialogDelFile target, View source) {
    this.target = target;

    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'promptOk' and method 'onClick'");
    target.promptOk = Utils.castView(view, R.id.prompt_ok, "field 'promptOk'", ImageView.class);
    promptOkClickView = view;
    // DebouncingOnClickListener drops further clicks until pending main-thread work has run, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
    target.promptCal = Utils.castView(view, R.id.prompt_cal, "field 'promptCal'", ImageView.class);
    promptCalClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DialogDelFile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw.
    this.target = null;

    target.inputTitle = null;
    target.promptOk = null;
    target.promptCal = null;

    // Removing the listeners drops the references to the dialog.
    promptOkClickView.setOnClickListener(null);
    promptOkClickView = null;
    promptCalClickView.setOnClickListener(null);
    promptCalClickView = null;
  }
}

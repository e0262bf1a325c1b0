/*
 * Binds DialogOneDownload's six views (title, two buttons, hint, percent label and progress bar)
 * and sends clicks on both buttons to its onClick. unbind clears all six fields and the two
 * listeners. The scroll view is not part of this binding.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogOneDownload_ViewBinding implements Unbinder {
  private DialogOneDownload target;

  private View okView;

  private View cancleView;

  public DialogOneDownload_ViewBinding(DialogOneDownload target) {
    // Uses the dialog's decor view as the source, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public DialogOneDownload_ViewBinding(final DialogOneDownload target, View source) {
    this.target = target;

    View view;
    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'ok' and method 'onClick'");
    target.ok = Utils.castView(view, R.id.prompt_ok, "field 'ok'", TextView.class);
    okView = view;
    // Debounced, so a burst of rapid taps reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'cancle' and method 'onClick'");
    target.cancle = Utils.castView(view, R.id.prompt_cal, "field 'cancle'", TextView.class);
    cancleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The hint, label and bar are looked up after the button listeners are set; a missing id makes
    // the binder throw.
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.progressBarHint = Utils.findRequiredViewAsType(source, R.id.progressBarHint, "field 'progressBarHint'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DialogOneDownload target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputTitle = null;
    target.ok = null;
    target.cancle = null;
    target.hint = null;
    target.progressBarHint = null;
    target.progressBar = null;

    // Only the two clickable views hold listeners, so only they need detaching.
    okView.setOnClickListener(null);
    okView = null;
    cancleView.setOnClickListener(null);
    cancleView = null;
  }
}

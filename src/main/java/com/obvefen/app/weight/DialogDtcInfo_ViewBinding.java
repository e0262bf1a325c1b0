/*
 * Binds DialogDtcInfo's three TextViews from its view tree and sends clicks on both buttons to the
 * dialog's onClick. unbind undoes the work: it clears the fields and removes the listeners.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogDtcInfo_ViewBinding implements Unbinder {
  private DialogDtcInfo target;

  private View okView;

  private View cancleView;

  public DialogDtcInfo_ViewBinding(DialogDtcInfo target) {
    // The source is the dialog's decor view, so this constructor only finds the views once
    // setContentView has filled the window.
    this(target, target.getWindow().getDecorView());
  }

  public DialogDtcInfo_ViewBinding(final DialogDtcInfo target, View source) {
    this.target = target;

    View view;
    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextView.class);
    // findRequiredView throws if the id is missing from the layout, and its error message names
    // the field and method that needed the view.
    view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'ok' and method 'onClick'");
    target.ok = Utils.castView(view, R.id.prompt_ok, "field 'ok'", TextView.class);
    okView = view;
    // The debouncing listener lets a burst of rapid taps reach onClick once.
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
  }

  @Override
  public void unbind() {
    DialogDtcInfo target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputTitle = null;
    target.ok = null;
    target.cancle = null;

    // Detaching the listeners stops the views from keeping the dialog reachable through the
    // anonymous listener classes.
    okView.setOnClickListener(null);
    okView = null;
    cancleView.setOnClickListener(null);
    cancleView = null;
  }
}

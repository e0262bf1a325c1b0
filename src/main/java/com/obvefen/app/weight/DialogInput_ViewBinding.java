/*
 * Binds a DialogInput's view fields and click forwarding to the views under a root, and releases
 * them in unbind. Each required id is looked up and cast to its widget type. The cancel button,
 * the submit button and the text field get listeners that call the dialog's onClick. The three
 * plain text views are only assigned.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogInput_ViewBinding implements Unbinder {
  private DialogInput target;

  private View promptCalView;
  private View promptSubView;
  private View inputTitleView;

  public DialogInput_ViewBinding(DialogInput target) {
    // Looking up from the window's decor view covers the whole dialog content, so setContentView
    // has to happen before this.
    this(target, target.getWindow().getDecorView());
  }

  public DialogInput_ViewBinding(final DialogInput target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong widget type raises an exception whose message uses the field and
    // method names given here.
    view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
    target.promptCal = Utils.castView(view, R.id.prompt_cal, "field 'promptCal'", ImageView.class);
    promptCalView = view;
    // The debouncing listener collapses rapid repeated taps, so onClick is not run twice for one
    // double tap.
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
    view = Utils.findRequiredView(source, R.id.input_title, "field 'inputTitle' and method 'onClick'");
    target.inputTitle = Utils.castView(view, R.id.input_title, "field 'inputTitle'", EditText.class);
    inputTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.topData = Utils.findRequiredViewAsType(source, R.id.top_data, "field 'topData'", TextView.class);
    target.bottomData = Utils.findRequiredViewAsType(source, R.id.bottom_data, "field 'bottomData'", TextView.class);
    target.number_count = Utils.findRequiredViewAsType(source, R.id.number_count, "field 'number_count'", TextView.class);
  }

  @Override
  public void unbind() {
    DialogInput target = this.target;
    // Calling unbind twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.promptCal = null;
    target.promptSub = null;
    target.inputTitle = null;
    target.topData = null;
    target.bottomData = null;
    target.number_count = null;

    // Clearing listeners and held views lets the dialog and its views be released.
    promptCalView.setOnClickListener(null);
    promptCalView = null;
    promptSubView.setOnClickListener(null);
    promptSubView = null;
    inputTitleView.setOnClickListener(null);
    inputTitleView = null;
  }
}

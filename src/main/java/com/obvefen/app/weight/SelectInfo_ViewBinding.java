/*
 * Binds SelectInfo's eight buttons, six numbered and two prompt ones, to its fields and sends
 * every click to SelectInfo.onClick, which tells them apart by view id. Each button is looked up
 * as a required view, cast to Button, remembered in a private field and given a debouncing
 * listener. unbind nulls the dialog's fields and strips every listener, and may run only once per
 * binding instance.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class SelectInfo_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to mark the binding as spent.
   */
  private SelectInfo target;

  /**
   * These hold the bound buttons so unbind can remove their listeners even after the dialog's own
   * fields are nulled.
   */
  private View oneView;
  private View twoView;
  private View threeView;
  private View fourView;
  private View fiveView;
  private View sixView;
  private View promptSubView;
  private View promptCalView;

  public SelectInfo_ViewBinding(SelectInfo target) {
    // The dialog window's decor view is the root, so this must run after the dialog's content is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public SelectInfo_ViewBinding(final SelectInfo target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.one, "field 'one' and method 'onClick'");
    // castView throws if the found view is not a Button, naming the field in its message; the same
    // check repeats for each button below.
    target.one = Utils.castView(view, R.id.one, "field 'one'", Button.class);
    oneView = view;
    // The debouncing listener drops repeated clicks arriving in quick succession, so a rapid
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.two, "field 'two' and method 'onClick'");
    target.two = Utils.castView(view, R.id.two, "field 'two'", Button.class);
    twoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.three, "field 'three' and method 'onClick'");
    target.three = Utils.castView(view, R.id.three, "field 'three'", Button.class);
    threeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.four, "field 'four' and method 'onClick'");
    target.four = Utils.castView(view, R.id.four, "field 'four'", Button.class);
    fourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.five, "field 'five' and method 'onClick'");
    target.five = Utils.castView(view, R.id.five, "field 'five'", Button.class);
    fiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.six, "field 'six' and method 'onClick'");
    target.six = Utils.castView(view, R.id.six, "field 'six'", Button.class);
    sixView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_sub, "field 'promptSub' and method 'onClick'");
    target.promptSub = Utils.castView(view, R.id.prompt_sub, "field 'promptSub'", Button.class);
    promptSubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
    target.promptCal = Utils.castView(view, R.id.prompt_cal, "field 'promptCal'", Button.class);
    promptCalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SelectInfo target = this.target;
    // Calling unbind twice fails here rather than dereferencing the view fields nulled by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.one = null;
    target.two = null;
    target.three = null;
    target.four = null;
    target.five = null;
    target.six = null;
    target.promptSub = null;
    target.promptCal = null;

    // Removing listeners stops the buttons, if they outlive this binding, from calling into a
    // dialog whose fields are now null.
    oneView.setOnClickListener(null);
    oneView = null;
    twoView.setOnClickListener(null);
    twoView = null;
    threeView.setOnClickListener(null);
    threeView = null;
    fourView.setOnClickListener(null);
    fourView = null;
    fiveView.setOnClickListener(null);
    fiveView = null;
    sixView.setOnClickListener(null);
    sixView = null;
    promptSubView.setOnClickListener(null);
    promptSubView = null;
    promptCalView.setOnClickListener(null);
    promptCalView = null;
  }
}

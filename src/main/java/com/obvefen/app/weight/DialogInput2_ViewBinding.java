/*
 * Connects a DialogInput2's view fields and click handling to the views under a root, and
 * disconnects them on unbind. The constructor finds each id and stores the view in the dialog's
 * matching field. For the two buttons and the text field it also installs a listener that forwards
 * to the dialog's onClick. unbind reverses all of this, and only once.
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

public class DialogInput2_ViewBinding implements Unbinder {
  private DialogInput2 target;

  private View promptCalView;
  private View promptSubView;
  private View inputTitleView;

  public DialogInput2_ViewBinding(DialogInput2 target) {
    // The window's decor view is used as the root so lookups reach everything set by
    // setContentView, which must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public DialogInput2_ViewBinding(final DialogInput2 target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id; the text names the field and method for
    // that message.
    view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
    target.promptCal = Utils.castView(view, R.id.prompt_cal, "field 'promptCal'", ImageView.class);
    promptCalView = view;
    // DebouncingOnClickListener drops a click that arrives before an earlier one has been handled,
    // so a quick double tap reaches onClick once.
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
    DialogInput2 target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.promptCal = null;
    target.promptSub = null;
    target.inputTitle = null;
    target.topData = null;
    target.bottomData = null;
    target.number_count = null;

    // Removing the listeners drops the views' references back to the dialog.
    promptCalView.setOnClickListener(null);
    promptCalView = null;
    promptSubView.setOnClickListener(null);
    promptSubView = null;
    inputTitleView.setOnClickListener(null);
    inputTitleView = null;
  }
}

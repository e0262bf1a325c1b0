/*
 * Binds a DialogExit to its layout. It assigns inputTitle, ok and cancle from the views found
 * under the dialog window. Both icons send their clicks through debouncing listeners into the
 * dialog's onClick. The icon views are kept here so unbind can remove the listeners and clear the
 * dialog's fields.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogExit_ViewBinding implements Unbinder {
  private DialogExit target;

  private View okClickView;
  private View cancleClickView;

  public DialogExit_ViewBinding(DialogExit target) {
    // The decor view holds the set content, so this constructor only works after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public DialogExit_ViewBinding(final DialogExit target, View source) {
    this.target = target;

    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextView.class);
    View view;
    // The icon view is looked up once, then cast and used both as a field and as a click source.
    view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'ok' and method 'onClick'");
    target.ok = Utils.castView(view, R.id.prompt_ok, "field 'ok'", ImageView.class);
    okClickView = view;
    // Ignoring repeated clicks here keeps a double tap on OK from running the exit path twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'cancle' and method 'onClick'");
    target.cancle = Utils.castView(view, R.id.prompt_cal, "field 'cancle'", ImageView.class);
    cancleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DialogExit target = this.target;
    // A cleared binding has a null target, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputTitle = null;
    target.ok = null;
    target.cancle = null;

    // Removing each listener releases the dialog captured by the anonymous classes.
    okClickView.setOnClickListener(null);
    okClickView = null;
    cancleClickView.setOnClickListener(null);
    cancleClickView = null;
  }
}

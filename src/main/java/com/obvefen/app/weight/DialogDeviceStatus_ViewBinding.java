/*
 * Connects a DialogDeviceStatus to its layout. The constructor finds the title text and the two
 * icon views, stores them in the dialog's fields, and sends clicks on either icon to the dialog's
 * onClick. unbind reverses all of that. The dialog's content view must already be set when binding
 * runs, or the required lookups throw.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogDeviceStatus_ViewBinding implements Unbinder {
  private DialogDeviceStatus target;

  private View okClickView;
  private View cancleClickView;

  public DialogDeviceStatus_ViewBinding(DialogDeviceStatus target) {
    // Searches from the window's decor view, so any id in the dialog's layout can be found from
    // here.
    this(target, target.getWindow().getDecorView());
  }

  public DialogDeviceStatus_ViewBinding(final DialogDeviceStatus target, View source) {
    this.target = target;

    // The description string only goes into the exception thrown when the id is missing or the
    // view has a different type.
    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'ok' and method 'onClick'");
    target.ok = Utils.castView(view, R.id.prompt_ok, "field 'ok'", ImageView.class);
    okClickView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a quick double tap calls onClick once.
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
    DialogDeviceStatus target = this.target;
    // A null target marks a binding that is already cleared, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputTitle = null;
    target.ok = null;
    target.cancle = null;

    // Clearing the listeners removes the anonymous classes' reference to the dialog, so the views
    // stop holding it.
    okClickView.setOnClickListener(null);
    okClickView = null;
    cancleClickView.setOnClickListener(null);
    cancleClickView = null;
  }
}

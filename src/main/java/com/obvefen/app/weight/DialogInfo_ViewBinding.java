/*
 * Connects DialogInfo's views to its fields and their clicks to its onClick. The constructor looks
 * up each required view under the source view, casts it and stores it in the dialog. For the four
 * clickable views it also keeps the view and installs a DebouncingOnClickListener that forwards to
 * onClick. unbind undoes all of this once: it clears the target's fields, removes the listeners
 * and drops its own references.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogInfo_ViewBinding implements Unbinder {
  private DialogInfo target;

  private View inputTitleClick;
  private View promptCalClick;
  private View promptSubClick;
  private View homeClick;

  public DialogInfo_ViewBinding(DialogInfo target) {
    // Searches the window's decor view, so the dialog's content view must already be set. A
    // required id that is absent makes findRequiredView throw.
    this(target, target.getWindow().getDecorView());
  }

  public DialogInfo_ViewBinding(final DialogInfo target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.input_title, "field 'inputTitle' and method 'onClick'");
    target.inputTitle = Utils.castView(view, R.id.input_title, "field 'inputTitle'", TextView.class);
    inputTitleClick = view;
    // The debouncing listener filters out rapid repeated clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // input_context gets a field but no listener, because only the views named in onClick's
    // annotation are clickable.
    target.inputContext = Utils.findRequiredViewAsType(source, R.id.input_context, "field 'inputContext'", TextView.class);
    view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
    target.promptCal = Utils.castView(view, R.id.prompt_cal, "field 'promptCal'", ImageView.class);
    promptCalClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_sub, "field 'promptSub' and method 'onClick'");
    target.promptSub = Utils.castView(view, R.id.prompt_sub, "field 'promptSub'", ImageView.class);
    promptSubClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The view R.id.home is stored in the field named top_img.
    view = Utils.findRequiredView(source, R.id.home, "field 'top_img' and method 'onClick'");
    target.top_img = Utils.castView(view, R.id.home, "field 'top_img'", ImageView.class);
    homeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DialogInfo target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputTitle = null;
    target.inputContext = null;
    target.promptCal = null;
    target.promptSub = null;
    target.top_img = null;

    // The listeners are removed from the kept views so they no longer call into the dialog after
    // unbinding.
    inputTitleClick.setOnClickListener(null);
    inputTitleClick = null;
    promptCalClick.setOnClickListener(null);
    promptCalClick = null;
    promptSubClick.setOnClickListener(null);
    promptSubClick = null;
    homeClick.setOnClickListener(null);
    homeClick = null;
  }
}

/*
 * Wires a DialogImageInfo to its views. The constructor looks up each required view by id in the
 * given root and stores it in the dialog's fields. The three clickable views get a debouncing
 * listener that calls the dialog's onClick. unbind undoes both steps. The binding must be created
 * after the dialog's content is set, and unbound at most once.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

/**
 * Binds DialogImageInfo's picture, its text and the home/cancel/OK icons. Each icon's click is
 * forwarded to the dialog's onClick.
 */
public class DialogImageInfo_ViewBinding implements Unbinder {
  private DialogImageInfo target;

  /**
   * These three references are kept only so unbind can remove the listeners added here.
   */
  private View promptCalClick;
  private View promptSubClick;
  private View homeClick;

  public DialogImageInfo_ViewBinding(DialogImageInfo target) {
    // Searches the dialog's decor view, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A view that is missing or of the wrong type makes the lookup throw, with the field name in the
   * message.
   */
  public DialogImageInfo_ViewBinding(final DialogImageInfo target, View source) {
    this.target = target;

    View view;
    target.dia_image = Utils.findRequiredViewAsType(source, R.id.dia_image_url, "field 'dia_image'", ImageView.class);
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
    target.diaImageTips = Utils.findRequiredViewAsType(source, R.id.dia_image_tips, "field 'diaImageTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.home, "field 'home' and method 'onClick'");
    // home is stored as a plain View, so no cast is done for it.
    target.home = view;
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
    DialogImageInfo target = this.target;
    // target is cleared on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dia_image = null;
    target.promptCal = null;
    target.promptSub = null;
    target.diaImageTips = null;
    target.home = null;

    // The listeners hold the dialog, so clearing them lets the views outlive it without keeping it
    // alive.
    promptCalClick.setOnClickListener(null);
    promptCalClick = null;
    promptSubClick.setOnClickListener(null);
    promptSubClick = null;
    homeClick.setOnClickListener(null);
    homeClick = null;
  }
}

/*
 * ButterKnife binding for `SettingActivity`. It assigns `setting_content_lay_lin` and the
 * change-account TextView to the activity. It attaches a click listener to eight views, each
 * forwarding the clicked view to the single `target.onClick`, which tells them apart by view id.
 * Each clicked view is kept in a field so `unbind` can detach its listener.
 */
package com.obvefen.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

public class SettingActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SettingActivity target;

  /**
   * The eight `ClickView` fields exist only so `unbind` can remove listeners; two of them are also
   * stored as activity fields.
   */
  private View actSettingBtChangeAccountClickView;

  private View infoBtCompanyClickView;

  private View infoBtProductClickView;

  private View infoBtUserClickView;

  private View actSettingBtChangePhoneClickView;

  private View actSettingBtChangeVciClickView;

  private View viewImgsClickView;

  private View actSettingBtExitAccountClickView;

  /**
   * Uses the decor view as the search root, which only finds views after `setContentView`.
   */
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.setting_content_lay_lin = Utils.findRequiredViewAsType(source, R.id.setting_content_lay_lin, "field 'setting_content_lay_lin'", LinearLayout.class);
    // `findRequiredView` throws if the id is absent; the text names both the field and `onClick`
    // so the error says which binding failed.
    view = Utils.findRequiredView(source, R.id.act_setting_bt_change_account, "field 'actSettingBtChangeAccount' and method 'onClick'");
    target.actSettingBtChangeAccount = Utils.castView(view, R.id.act_setting_bt_change_account, "field 'actSettingBtChangeAccount'", TextView.class);
    actSettingBtChangeAccountClickView = view;
    // The debouncing listener ignores a click that arrives too soon after the previous one, then
    // passes the view to `onClick`.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view and the ones after it have no activity field; they are found only to receive the
    // shared click handler.
    view = Utils.findRequiredView(source, R.id.info_bt_company, "method 'onClick'");
    infoBtCompanyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.info_bt_product, "method 'onClick'");
    infoBtProductClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.info_bt_user, "method 'onClick'");
    infoBtUserClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_setting_bt_change_phone, "method 'onClick'");
    actSettingBtChangePhoneClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_setting_bt_change_vci, "method 'onClick'");
    actSettingBtChangeVciClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_imgs, "method 'onClick'");
    viewImgsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_setting_bt_exit_account, "method 'onClick'");
    actSettingBtExitAccountClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // Unbinding twice throws, because `target` is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setting_content_lay_lin = null;
    target.actSettingBtChangeAccount = null;

    // Detaching each listener stops the kept views from holding references back to the activity.
    actSettingBtChangeAccountClickView.setOnClickListener(null);
    actSettingBtChangeAccountClickView = null;
    infoBtCompanyClickView.setOnClickListener(null);
    infoBtCompanyClickView = null;
    infoBtProductClickView.setOnClickListener(null);
    infoBtProductClickView = null;
    infoBtUserClickView.setOnClickListener(null);
    infoBtUserClickView = null;
    actSettingBtChangePhoneClickView.setOnClickListener(null);
    actSettingBtChangePhoneClickView = null;
    actSettingBtChangeVciClickView.setOnClickListener(null);
    actSettingBtChangeVciClickView = null;
    viewImgsClickView.setOnClickListener(null);
    viewImgsClickView = null;
    actSettingBtExitAccountClickView.setOnClickListener(null);
    actSettingBtExitAccountClickView = null;

    // The base class's fields are cleared only after this class's own bindings.
    super.unbind();
  }
}

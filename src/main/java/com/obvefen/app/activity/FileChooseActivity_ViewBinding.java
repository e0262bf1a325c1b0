/*
 * Connects FileChooseActivity to its layout. The constructor fills rvList and puts a debounced
 * listener on comit that calls target.onClick, and unbind undoes both before the base class clears
 * the shared bars.
 */
package com.obvefen.app.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

/**
 * Binds FileChooseActivity's list and routes the bar's comit button to target.onClick, on top of
 * the base title/bottom bar bindings.
 */
public class FileChooseActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Null after unbind, which makes a second unbind throw.
   */
  private FileChooseActivity target;

  private View comitClickView;

  public FileChooseActivity_ViewBinding(FileChooseActivity target) {
    // Searches the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public FileChooseActivity_ViewBinding(final FileChooseActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    // comit is looked up without a cast. The activity's onClick only acts in folder mode, so in
    // file mode the tap is ignored.
    view = Utils.findRequiredView(source, R.id.comit, "method 'onClick'");
    comitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FileChooseActivity target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;

    // Removing the listener, which captured target, lets the activity be collected.
    comitClickView.setOnClickListener(null);
    comitClickView = null;

    super.unbind();
  }
}

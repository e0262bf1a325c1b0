/*
 * Binds a DialogListSelect to its layout: the cancel view, the list and the header text are found
 * by id in a source view and stored in the dialog's fields. Taps on the cancel view are forwarded,
 * debounced, to the dialog's onClick, and unbind clears the fields and the listener.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogListSelect_ViewBinding implements Unbinder {
    private DialogListSelect target;
    private View viewPromptCal;

    public DialogListSelect_ViewBinding(DialogListSelect target) {
        // Uses the window's decor view, so the dialog's content must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public DialogListSelect_ViewBinding(final DialogListSelect target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
        target.promptCal = view;
        viewPromptCal = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.rv_list = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rv_list'", RecyclerView.class);
        target.top_data = Utils.findRequiredViewAsType(source, R.id.top_data, "field 'top_data'", TextView.class);
    }

    @Override
    public void unbind() {
        DialogListSelect target = this.target;
        // Copying target to a local and clearing the field first makes a second unbind throw
        // rather than reach the nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.promptCal = null;
        target.rv_list = null;
        target.top_data = null;

        viewPromptCal.setOnClickListener(null);
        viewPromptCal = null;
    }
}

/*
 * Wires a DialogListSelectConfirm to its content: the constructor looks up four views by id in a
 * source view, stores them in the dialog's fields, and routes taps on the cancel and submit views
 * to the dialog's single onClick. unbind reverses this and may run only once per binding.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogListSelectConfirm_ViewBinding implements Unbinder {
    private DialogListSelectConfirm target;
    private View viewPromptCal;
    private View viewPromptSub;

    public DialogListSelectConfirm_ViewBinding(DialogListSelectConfirm target) {
        // The one-argument form searches the dialog window's decor view, so the dialog's content
        // must be set first, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public DialogListSelectConfirm_ViewBinding(final DialogListSelectConfirm target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with the given description when the id is absent. promptCal is
        // kept as a plain View, while promptSub below is cast to TextView and fails if the layout
        // holds another type.
        view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
        target.promptCal = view;
        viewPromptCal = view;
        // Both listeners are debounced, so a quick double tap reaches onClick once rather than
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.prompt_sub, "field 'promptSub' and method 'onClick'");
        target.promptSub = Utils.castView(view, R.id.prompt_sub, "field 'promptSub'", TextView.class);
        viewPromptSub = view;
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
        DialogListSelectConfirm target = this.target;
        // Copying target to a local and clearing the field first makes a second unbind throw
        // instead of touching views that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.promptCal = null;
        target.promptSub = null;
        target.rv_list = null;
        target.top_data = null;

        viewPromptCal.setOnClickListener(null);
        viewPromptCal = null;
        viewPromptSub.setOnClickListener(null);
        viewPromptSub = null;
    }
}

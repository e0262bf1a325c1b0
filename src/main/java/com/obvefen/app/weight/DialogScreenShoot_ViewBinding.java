/*
 * Fills the title text and ok image fields of a DialogScreenShoot from views found by id, and
 * forwards debounced taps on the ok image to the dialog's onClick. unbind clears both fields and
 * the listener, and throws if called again.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogScreenShoot_ViewBinding implements Unbinder {
    private DialogScreenShoot target;
    private View viewPromptOk;

    public DialogScreenShoot_ViewBinding(DialogScreenShoot target) {
        // Searches the decor view of the dialog's window, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public DialogScreenShoot_ViewBinding(final DialogScreenShoot target, View source) {
        this.target = target;

        View view;
        target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'promptOk' and method 'onClick'");
        // castView throws with the field name if the view under this id is not an ImageView.
        target.promptOk = Utils.castView(view, R.id.prompt_ok, "field 'promptOk'", ImageView.class);
        viewPromptOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DialogScreenShoot target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputTitle = null;
        target.promptOk = null;

        viewPromptOk.setOnClickListener(null);
        viewPromptOk = null;
    }
}

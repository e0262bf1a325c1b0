/*
 * Binds DialogActive's title and two buttons, and sends both button clicks to
 * DialogActive.onClick. ButterKnife.bind(this) in DialogActive.onCreate creates this class. It
 * searches the dialog window's decor view, so it must run after setContentView. unbind clears the
 * fields and listeners, and a second call fails.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogActive_ViewBinding implements Unbinder {
    private DialogActive target;

    private View promptOkView;
    private View promptCalView;

    public DialogActive_ViewBinding(DialogActive target) {
        // Searches the decor view of the dialog's window, which holds the layout only after
        // setContentView has run.
        this(target, target.getWindow().getDecorView());
    }

    public DialogActive_ViewBinding(final DialogActive target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is not a TextView; the text names the field for
        // the error message.
        target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'promptOk' and method 'onClick'");
        target.promptOk = Utils.castView(view, R.id.prompt_ok, "field 'promptOk'", ImageView.class);
        // The view is kept so that unbind can remove its click listener later.
        promptOkView = view;
        // The debouncing listener ignores a click that arrives while another click is still being
        // handled, so a double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
        target.promptCal = Utils.castView(view, R.id.prompt_cal, "field 'promptCal'", ImageView.class);
        promptCalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DialogActive target = this.target;
        // A second unbind is rejected because the target has already been cleared to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputTitle = null;
        target.promptOk = null;
        target.promptCal = null;

        // Removing the listeners stops the views from keeping a reference to the dialog.
        promptOkView.setOnClickListener(null);
        promptOkView = null;
        promptCalView.setOnClickListener(null);
        promptCalView = null;
    }
}

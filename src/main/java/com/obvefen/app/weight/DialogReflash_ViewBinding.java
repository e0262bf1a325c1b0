/*
 * Hooks the ok and cancel views of a DialogReflash to its onClick through debounced listeners. The
 * dialog has no fields for these views, so only the raw views are kept, for unbind to detach.
 */
package com.obvefen.app.weight;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogReflash_ViewBinding implements Unbinder {
    private DialogReflash target;
    private View viewPromptOk;
    private View viewPromptCal;

    public DialogReflash_ViewBinding(DialogReflash target) {
        // The lookups search the dialog window's decor view, so the content must be set first or
        // findRequiredView throws.
        this(target, target.getWindow().getDecorView());
    }

    public DialogReflash_ViewBinding(final DialogReflash target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.prompt_ok, "method 'onClick'");
        viewPromptOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.prompt_cal, "method 'onClick'");
        viewPromptCal = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because target is cleared here on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewPromptOk.setOnClickListener(null);
        viewPromptOk = null;
        viewPromptCal.setOnClickListener(null);
        viewPromptCal = null;
    }
}

/*
 * Connects a DialogOpenSettingPage to its views. The title text and the ok and cancel images are
 * looked up by id and cast to the types of the dialog's fields. The two images get debounced
 * listeners that call the dialog's onClick, which tells them apart by view id, and unbind undoes
 * every field and listener.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogOpenSettingPage_ViewBinding implements Unbinder {
    private DialogOpenSettingPage target;
    private View viewPromptOk;
    private View viewPromptCal;

    public DialogOpenSettingPage_ViewBinding(DialogOpenSettingPage target) {
        // Searches the decor view of the dialog's window, so the content view must be set before
        // this runs, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public DialogOpenSettingPage_ViewBinding(final DialogOpenSettingPage target, View source) {
        this.target = target;

        View view;
        target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'promptOk' and method 'onClick'");
        target.promptOk = Utils.castView(view, R.id.prompt_ok, "field 'promptOk'", ImageView.class);
        // The raw view is kept separately so unbind can remove its listener after the typed field
        // has been cleared.
        viewPromptOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
        target.promptCal = Utils.castView(view, R.id.prompt_cal, "field 'promptCal'", ImageView.class);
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
        DialogOpenSettingPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputTitle = null;
        target.promptOk = null;
        target.promptCal = null;

        viewPromptOk.setOnClickListener(null);
        viewPromptOk = null;
        viewPromptCal.setOnClickListener(null);
        viewPromptCal = null;
    }
}

/*
 * Binds DialogAppUpdate's two buttons, its version and notes texts and its progress views, and
 * sends both button clicks to DialogAppUpdate.onClick. ButterKnife.bind(this) in
 * DialogAppUpdate.onCreate creates this class, and it searches the decor view, so it must run
 * after setContentView. unbind sets every bound field to null and removes the two click listeners.
 * A second unbind throws IllegalStateException.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogAppUpdate_ViewBinding implements Unbinder {
    private DialogAppUpdate target;

    private View promptOkView;
    private View promptCalView;

    public DialogAppUpdate_ViewBinding(DialogAppUpdate target) {
        // Uses the window's decor view, which contains the inflated layout only after
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public DialogAppUpdate_ViewBinding(final DialogAppUpdate target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no prompt_ok; the message names both the field and the method
        // bound to it.
        view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'promptOk' and method 'onClick'");
        target.promptOk = Utils.castView(view, R.id.prompt_ok, "field 'promptOk'", ImageView.class);
        promptOkView = view;
        // Debouncing drops a second click that arrives while the first is still being handled, so
        // a double tap cannot start two downloads through onClick.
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
        // Each of these throws if its id is missing or its type differs, so the layout must
        // contain all four.
        target.versions = Utils.findRequiredViewAsType(source, R.id.versions, "field 'versions'", TextView.class);
        target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextView.class);
        target.progresText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progresText'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        DialogAppUpdate target = this.target;
        // Setting the target to null first makes any later call to unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.promptOk = null;
        target.promptCal = null;
        target.versions = null;
        target.notes = null;
        target.progresText = null;
        target.progressBar = null;

        // Clearing the listeners stops the buttons from calling back into a dialog that has been
        // unbound.
        promptOkView.setOnClickListener(null);
        promptOkView = null;
        promptCalView.setOnClickListener(null);
        promptCalView = null;
    }
}

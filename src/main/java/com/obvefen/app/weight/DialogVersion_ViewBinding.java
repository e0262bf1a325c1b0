/*
 * Binds a DialogVersion to its layout. The cancel, ok and home images are found by id, cast to
 * ImageView and stored in the dialog's fields, each with a debounced listener that calls the
 * dialog's onClick. The version list is stored as a RecyclerView. unbind clears all four fields
 * and the three listeners, and may be called only once.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogVersion_ViewBinding implements Unbinder {
    private DialogVersion target;
    private View viewPromptCal;
    private View viewPromptOk;
    private View viewHome;

    public DialogVersion_ViewBinding(DialogVersion target) {
        // Searches the dialog window's decor view, so the content view must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    public DialogVersion_ViewBinding(final DialogVersion target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.prompt_cal, "field 'promptCal' and method 'onClick'");
        target.promptCal = Utils.castView(view, R.id.prompt_cal, "field 'promptCal'", ImageView.class);
        viewPromptCal = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.prompt_ok, "field 'prompt_ok' and method 'onClick'");
        target.prompt_ok = Utils.castView(view, R.id.prompt_ok, "field 'prompt_ok'", ImageView.class);
        viewPromptOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The view with id home fills the field top_img; the description string uses the field
        // name, so a failed lookup reports top_img.
        view = Utils.findRequiredView(source, R.id.home, "field 'top_img' and method 'onClick'");
        target.top_img = Utils.castView(view, R.id.home, "field 'top_img'", ImageView.class);
        viewHome = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rec_dia_versions_list, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DialogVersion target = this.target;
        // Reading target into a local and nulling the field before anything else makes a repeated
        // unbind fail at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.promptCal = null;
        target.prompt_ok = null;
        target.top_img = null;
        target.recyclerView = null;

        viewPromptCal.setOnClickListener(null);
        viewPromptCal = null;
        viewPromptOk.setOnClickListener(null);
        viewPromptOk = null;
        viewHome.setOnClickListener(null);
        viewHome = null;
    }
}

/*
 * Binds DialogBattery's four text views and its confirm image, and sets no click listeners.
 * ButterKnife.bind(this) in DialogBattery.onCreate creates it. unbind only sets the fields to
 * null, and a second call throws.
 */
package com.obvefen.app.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvefen.app.R;

public class DialogBattery_ViewBinding implements Unbinder {
    private DialogBattery target;

    public DialogBattery_ViewBinding(DialogBattery target) {
        // Searches the decor view, so it works only after DialogBattery has called setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public DialogBattery_ViewBinding(DialogBattery target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or its type differs, and the message names the
        // field.
        target.power_status_tv = Utils.findRequiredViewAsType(source, R.id.power_status, "field 'power_status_tv'", TextView.class);
        target.surplus_tv = Utils.findRequiredViewAsType(source, R.id.surplus, "field 'surplus_tv'", TextView.class);
        target.surplus_time_tv = Utils.findRequiredViewAsType(source, R.id.surplus_time, "field 'surplus_time_tv'", TextView.class);
        target.battery_status_tv = Utils.findRequiredViewAsType(source, R.id.battery_status, "field 'battery_status_tv'", TextView.class);
        target.prompt_sure = Utils.findRequiredViewAsType(source, R.id.prompt_sure, "field 'prompt_sure'", ImageView.class);
    }

    @Override
    public void unbind() {
        DialogBattery target = this.target;
        // The target is cleared before the fields, so a repeated unbind is caught at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.power_status_tv = null;
        target.surplus_tv = null;
        target.surplus_time_tv = null;
        target.battery_status_tv = null;
        target.prompt_sure = null;
    }
}

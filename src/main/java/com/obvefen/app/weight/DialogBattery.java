/*
 * Shows four battery strings (power status, battery status, what remains and the time remaining)
 * from a Battery object, and closes when the confirm image is pressed. setData can be called
 * before or after the dialog is shown. Before onCreate it only stores the Battery, which onCreate
 * then displays. Touching outside does not close the dialog, but back still does, since it stays
 * cancelable.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvefen.app.R;
import com.obvefen.app.entity.Battery;

public class DialogBattery extends BaseDialog {
    @BindView(R.id.power_status)
    TextView power_status_tv;
    @BindView(R.id.battery_status)
    TextView battery_status_tv;
    @BindView(R.id.surplus)
    TextView surplus_tv;
    @BindView(R.id.surplus_time)
    TextView surplus_time_tv;
    @BindView(R.id.prompt_sure)
    ImageView prompt_sure;
    Context context;
    Battery battery;

    /**
     * Before onCreate has bound the views, power_status_tv is null, so the new Battery is only
     * stored and shown later by onCreate. Only one field is checked because all five are bound
     * together.
     */
    public void setData(Battery battery) {
        this.battery = battery;
        if (power_status_tv != null) {
            power_status_tv.setText(this.battery.getPowerStatus());
            battery_status_tv.setText(this.battery.getBatteryStatus());
            surplus_tv.setText(this.battery.getSurplus());
            surplus_time_tv.setText(this.battery.getSurplusTime());
        }
    }

    public DialogBattery(Context context, Battery battery) {
        super(context);
        this.context = context;
        this.battery = battery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_battery);
        ButterKnife.bind(this);
        // Only touches outside are blocked; setCancelable is left at its default, so the back key
        // still dismisses the dialog.
        setCanceledOnTouchOutside(false);
        power_status_tv.setText(battery.getPowerStatus());
        battery_status_tv.setText(battery.getBatteryStatus());
        surplus_tv.setText(battery.getSurplus());
        surplus_time_tv.setText(battery.getSurplusTime());
        // This click handler is set here directly, not through the binding class.
        prompt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

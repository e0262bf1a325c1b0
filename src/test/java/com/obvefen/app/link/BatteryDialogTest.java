/*
 * Checks that the main screen's battery icon and the battery dialog follow ACTION_BATTERY_CHANGED
 * reports. A charging report at 42% gives the charging icon and a dialog with charging, good
 * health and 42%, and a later unplugged report at 15% switches to the low icon and updates the
 * dialog.
 */
package com.obvefen.app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.obvefen.app.Host;
import com.obvefen.app.R;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.weight.DialogBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The tablet's battery (alone in its class: BatteryUtil registers its receiver once per process). */
@RunWith(RobolectricTestRunner.class)
public class BatteryDialogTest {

    /**
     * Sent sticky, so a receiver registered later still gets the last report; the scale is fixed
     * at 100, so the level is the percentage.
     */
    private static void hostReports(int level, int status, int plugged) {
        Host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
    }

    private static int batteryIcon(MainActivity main) {
        // Identifies the icon by the resource id its drawable was created from.
        return shadowOf(((ImageView) main.findViewById(R.id.battery_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void batteryIconOpensTheDialogWithTheLevelAndStateTheHostReports() {
        Host.freshDevice();
        Host.grantPermissions();
        hostReports(42, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        MainActivity main = Link.start();
        assertEquals(R.drawable.battery_charging, batteryIcon(main));

        Host.click(main.findViewById(R.id.battery_status));
        Dialog d = Host.latestDialog();
        assertTrue(d instanceof DialogBattery && d.isShowing());
        assertEquals(Arrays.asList("充电中", "良好", "42%", "充电中"), Arrays.asList(
                text(d, R.id.power_status), text(d, R.id.battery_status), text(d, R.id.surplus), text(d, R.id.surplus_time)));
        Host.click(d.findViewById(R.id.prompt_sure));
        assertFalse(d.isShowing());

        // Unplugged and running low: the icon and the dialog follow the next report.
        hostReports(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // Idles so that the new report reaches the receiver before the icon is read.
        Host.idle();
        assertEquals(R.drawable.battery_low, batteryIcon(main));
        Host.click(main.findViewById(R.id.battery_status));
        // The texts are read from the same dialog object d as before.
        assertEquals("未充电", text(d, R.id.power_status));
        assertEquals("15%", text(d, R.id.surplus));
    }

    private static String text(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }
}

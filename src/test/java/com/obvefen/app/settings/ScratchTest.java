package com.obvefen.app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.obvefen.app.Host;
import com.obvefen.app.R;
import com.obvefen.app.activity.SettingActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.weight.DialogActive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Before
    public void setUp() {
        Host.freshDevice();
        Host.grantPermissions();
    }

    @Test
    public void scratch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        Dialog d = Host.latestDialog();
        System.out.println("SCRATCH startup dialog " + d + " " + (d != null && d.isShowing()) + " " + (d == null ? "" : Host.texts(d.getWindow().getDecorView())));
        if (d != null) d.dismiss();
        Host.click(main.findViewById(R.id.setting));
        d = Host.latestDialog();
        System.out.println("SCRATCH tile dialog " + d + " " + d.isShowing() + " " + Host.texts(d.getWindow().getDecorView()));
        Host.click(d.findViewById(R.id.prompt_ok));
        SettingActivity s = Host.follow(main, SettingActivity.class);
        System.out.println("SCRATCH settings " + Host.texts(s.getWindow().getDecorView()));
    }
}

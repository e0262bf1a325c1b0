package com.obvefen.app.run;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obvefen.app.Host;
import com.obvefen.app.R;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.weight.DialogCopyRight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Not a unit test (its name does not end in Test): the body of RunApp. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-mdpi")
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Host.grantPermissions();
        // The demo data must be in place before the launcher activity is built, since the screens
        // read it as they start.
        com.obvefen.app.modules.ModuleFixtures.installDemoData(new File("stubs/server/data"), Host.serverData());
        Host.attachUsb(new com.obvefen.stub.vci.StandInVci());
        System.out.println("stand-in VCI attached by USB; server " + System.getProperty("obvefen.server.url"));
        Application app = Host.app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        // The class name comes from the manifest's launcher entry rather than a literal, so the
        // cast is unchecked; that is what the @SuppressWarnings covers.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the window exists before
        // the dialog checks below.
        Activity index = Robolectric.buildActivity(cls, launch).setup().visible().get();
        Host.idle(2000);
        Dialog d = Host.latestDialog();
        if (d instanceof DialogCopyRight && d.isShowing()) {
            System.out.println("copyright dialog: " + Host.texts(d.getWindow().getDecorView()));
            shot(d.getWindow().getDecorView(), "copyright.png");
            System.out.println("user taps OK");
            Host.click(d.findViewById(R.id.prompt_ok));
        }
        Activity shown = Host.follow(index, MainActivity.class);
        Host.idle(2000);
        View root = shown.getWindow().getDecorView();
        System.out.println(shown.getClass().getSimpleName() + " shows: " + Host.texts(root));
        Dialog top = Host.latestDialog();
        // latestDialog may be null when nothing was shown, so the null check comes before
        // isShowing.
        if (top != null && top.isShowing()) {
            System.out.println("dialog on top: " + Host.texts(top.getWindow().getDecorView()));
        }
        shot(root, "main.png");
    }

    private static void shot(View root, String name) throws Exception {
        // A width of 0 means the view was never laid out, so it is measured exactly at 1024x600.
        // At mdpi 1dp is 1px, so this matches the @Config qualifier; without it createBitmap would
        // get a zero width and throw.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1024x600 view needs 2,457,600 bytes.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), name);
        // mkdirs creates the folder on first use so that FileOutputStream can open the file; its
        // result is not checked.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}

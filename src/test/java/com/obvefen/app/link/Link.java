package com.obvefen.app.link;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.hoho.android.usbserial.util.HexDump;
import com.obvefen.app.Host;
import com.obvefen.app.R;
import com.obvefen.app.activity.IndexActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.weight.DialogCopyRight;
import com.obvefen.gui.ConnDevices;
import com.obvefen.stub.vci.StandInVci;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** What the VCI-link tests share: the start, waits for the link's own threads, the status icon. */
final class Link {
    private Link() {}

    /** The launcher on a first run: the copyright's OK, then the main screen. */
    static MainActivity start() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Host.idle();
        Dialog copyright = Host.latestDialog();
        assertTrue(copyright instanceof DialogCopyRight);
        Host.click(copyright.findViewById(R.id.prompt_ok));
        return Host.follow(index, MainActivity.class);
    }

    /** Runs the main looper until done holds, while the link's threads run (10 s at most). */
    static void await(String what, BooleanSupplier done) {
        Host.await(what, 10000, done);
    }

    /** Runs r on ConnDevices' I/O queue, after everything queued before it, and waits for it. */
    static void onIoQueue(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        ConnDevices.instance(Host.app()).runIOTaskQuene(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        await("I/O queue", () -> done.getCount() == 0);
    }

    static void drainIoQueue() {
        onIoQueue(() -> { });
    }

    /** The drawable the title bar's connection icon shows. */
    static int icon(Activity a) {
        ImageView im = a.findViewById(R.id.im_status);
        return shadowOf(im.getDrawable()).getCreatedFromResId();
    }

    /** The payloads (command byte and data, in hex) of the frames the box received, in order. */
    static List<String> commands(StandInVci vci) {
        List<String> out = new ArrayList<>();
        for (byte[] f : vci.getReceivedFrames()) {
            out.add(HexDump.toHexString(f, 4, f.length - 5));
        }
        return out;
    }

}

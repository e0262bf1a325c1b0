package com.obvefen.app.activity.mainActivity;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;

import com.obvefen.app.Host;
import com.obvefen.app.entity.DeviceStatus;
import com.obvefen.gui.ConnDevices;
import com.obvefen.stub.vci.StandInVci;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The main screen with the stand-in VCI plugged in by USB, as a fresh app process finds it. */
final class VciFixture {
    private static final Set<Dialog> FOCUSED = Collections.newSetFromMap(new WeakHashMap<Dialog, Boolean>());

    private VciFixture() {}

    /** A new process: no scan manager or scan screen left from an earlier start. */
    static void freshProcess() {
        Host.freshDevice();
        Host.grantPermissions();
        AiScanMgr.instance = null;
        AiUiMgr.instance = null;
    }

    /** MainActivity started with the box attached, once the USB link is up. */
    static MainActivity mainWithBox(StandInVci vci) {
        Host.attachUsb(vci);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Host.idle();
        await("USB link", () -> ConnDevices.instance(main).getDeviceStatus() == DeviceStatus.UsbConn);
        return main;
    }

    static void await(String what, BooleanSupplier done) {
        Host.await(what, 20000, done);
    }

    /**
     * Runs the call on the device IO queue, as the connect sequence runs its steps, and returns its result (or
     * what it threw) once the UI work it posted has run, one task at a time, each dialog it showed getting the
     * window focus as the host gives it (DialogProgress fills in its texts then).
     */
    static Object onIoQueue(Callable<Object> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        ConnDevices.instance(Host.app()).runIOTaskQuene(() -> {
            Object r;
            try {
                r = call.call();
            } catch (Exception e) {
                r = e;
            }
            result.set(r);
        });
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the IO task");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowPausedLooper looper = (ShadowPausedLooper) Shadows.shadowOf(Looper.getMainLooper());
        Duration next;
        while (!(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= SystemClock.uptimeMillis()) {
            looper.runOneTask();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && FOCUSED.add(d)) {
                    d.getWindow().getDecorView().dispatchWindowFocusChanged(true);
                }
            }
        }
        Host.idle();
        return result.get();
    }

    /** The latest shown dialog of that class that is still showing, or null. */
    static <T extends Dialog> T showing(Class<T> type) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    /** The dialog's texts, joined by "|". */
    static String text(Dialog d) {
        return d == null ? "" : String.join("|", Host.texts(d.getWindow().getDecorView()));
    }

    /** A zip archive with the given entries: name, content, name, content, ... */
    static File zip(File archive, Object... entries) throws IOException {
        archive.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                out.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
                out.closeEntry();
            }
        }
        return archive;
    }

    /** Firmware-like bytes of the given size. */
    static byte[] image(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }
}

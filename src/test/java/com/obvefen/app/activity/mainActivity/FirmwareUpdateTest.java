/*
 * Drives a box's firmware jobs from download to flash. Each test packs a zip under the host's
 * server data folder, calls one of CommomNative's server checks, and waits until the unpacked
 * files appear in the activity's cache config folder. The flash steps then run on the device IO
 * queue through VciFixture.onIoQueue, so the progress dialog's posted work runs before the asserts
 * read its text. Results are checked on the StandInVci's versions, images and received frames.
 * setUp clears the server firmware tree and the local config folder, so every test starts with
 * nothing to download and no local image.
 */
package com.obvefen.app.activity.mainActivity;

import static com.obvefen.app.activity.mainActivity.VciFixture.await;
import static com.obvefen.app.activity.mainActivity.VciFixture.image;
import static com.obvefen.app.activity.mainActivity.VciFixture.onIoQueue;
import static com.obvefen.app.activity.mainActivity.VciFixture.showing;
import static com.obvefen.app.activity.mainActivity.VciFixture.text;
import static com.obvefen.app.activity.mainActivity.VciFixture.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.widget.TextView;

import com.obvefen.app.Host;
import com.obvefen.app.R;
import com.obvefen.app.net.ServerApi;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.weight.DialogInfo;
import com.obvefen.app.weight.DialogProgress;
import com.obvefen.comm.CommomNative;
import com.obvefen.gui.ConnDevices;
import com.obvefen.stub.vci.StandInVci;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

/**
 * The firmware jobs of a connected box: the downloads MainActivity's start thread makes, and the updates the
 * connect sequence makes, each run from the first call after the blanked frames that cut the sequence over USB.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * The box MainActivity finds over USB. Its serial is passed to every server check, and its
     * per-slot versions and images are what the flash asserts read.
     */
    private StandInVci vci;
    private MainActivity main;
    /**
     * The folder downloads unpack into. The versionRules test shows that its .txt and .bin files
     * are the local side of every version comparison.
     */
    private File config;

    @Before
    public void setUp() {
        // Must run before mainWithBox, so the activity starts with no scan managers left from an
        // earlier test.
        VciFixture.freshProcess();
        // Archives packed by an earlier test would otherwise still be served and change what a
        // check downloads.
        Host.deleteTree(new File(Host.serverData(), "firmware"));
        vci = new StandInVci();
        main = VciFixture.mainWithBox(vci);
        config = new File(main.getCacheDir(), "config");
        // Cleared only once the activity is up, so each test starts with no local firmware files.
        Host.deleteTree(config);
    }

    /**
     * Searches every dialog ever shown, not only those still showing, so it finds the progress
     * dialog after the flash has dismissed it. Returns the oldest DialogProgress, or null when
     * none was shown.
     */
    private DialogProgress progress() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogProgress) {
                return (DialogProgress) d;
            }
        }
        return null;
    }

    /**
     * The tv_des line is only filled in after the dialog has had window focus, which onIoQueue
     * dispatches.
     */
    private static String progressText(DialogProgress d) {
        return ((TextView) d.findViewById(R.id.tv_des)).getText().toString();
    }

    @Test
    public void newerVciFirmwareIsDownloadedAtStartAndFlashedIntoTheBox() throws Exception {
        // image(3000, 7) gives bytes (i*31+7) cut to a byte: 7, 38, 69, ... Each test uses its own
        // seed, so images from different tests differ.
        byte[] firmware = image(3000, 7);
        zip(new File(Host.serverData(), "firmware/vci/69/AT32F437_1018_V2.90.zip"),
                "config/AT32F437_1018.bin", firmware, "config/AT32F437_1018.txt", "V2.90\n");
        CommomNative.checkVciFileVersionFromServer("AT32F437_1018", main, ConnDevices.instance(main), vci.getSerial());
        File bin = new File(config, "AT32F437_1018.bin");
        // firstLine gives "" while the file is missing or empty, so this wait polls without
        // throwing.
        await("download unpacked", () -> firstLine("AT32F437_1018.txt").equals("V2.90"));

        // check1018UpdateIfneed's version test (needUpdate) is cut by a blank; the update it calls:
        Method update = CommomNative.class.getDeclaredMethod("updateVci1018", File.class, String.class, byte.class,
                int.class, boolean.class);
        // updateVci1018 is private and is reached by reflection. The byte 105 is 0x69 and -123 is
        // 0x85 read unsigned, matching the box families named 69 and 85 in the text below.
        update.setAccessible(true);
        // onIoQueue hands back the method's Boolean, or the exception it threw. An exception never
        // equals true, so a throw fails here too.
        assertEquals(true, onIoQueue(() -> update.invoke(null, bin, "V2.86", (byte) 105, 1024, true)));
        DialogProgress p = progress();
        // The dialog must have been shown and dismissed again, with its last text at 100%.
        assertTrue(p != null && !p.isShowing());
        assertEquals("正在升级下位机，请勿操作 100%", progressText(p));
        // Read on the IO queue after the flash: the box now reports the image's version, not the
        // V2.86 passed in.
        assertEquals("V2.90", onIoQueue(() -> ConnDevices.instance(main).getVersions()));

        // a "85" box's image is refused by this "69" box; the box's error ends in the failure dialog
        assertEquals(false, onIoQueue(() -> update.invoke(null, bin, "V2.90", (byte) -123, 1024, true)));
        assertTrue(text(showing(DialogInfo.class)).contains("下位机升级失败，固件型号与下位机不符 (错误码 07)"));
        // The refused flash leaves the version from the first flash in place.
        assertEquals("V2.90", onIoQueue(() -> ConnDevices.instance(main).getVersions()));
    }

    @Test
    public void bluetoothFirmwareUpdateAndRescueFlashOfA69Box() throws Exception {
        // Three sizes that add up to 700 + 300 + 9000 = 10000, the length the rescue flash is
        // checked against at the end.
        byte[] boot = image(700, 1);
        byte[] table = image(300, 2);
        byte[] app = image(9000, 3);
        zip(new File(Host.serverData(), "firmware/bluetooth/bluetooth_1018_108.zip"),
                "config/bluetooth_1018.bin", app, "config/bluetooth_1018.txt", "108\n",
                "config/bootloader.bin", boot, "config/partition-table.bin", table);
        CommomNative.checkBlueToothFromServer(main, vci.getSerial(), ConnDevices.instance(main));
        // Waits until the partition table is there with all of its 300 bytes.
        await("download unpacked", () -> new File(config, "partition-table.bin").length() == table.length);

        // the box's Bluetooth version ("107") comes from a blanked F6 frame; what follows it:
        assertEquals(true, onIoQueue(() -> CommomNative.needUpdate(main, "107", "bluetooth_1018")
                && CommomNative.check1018BlueUpdateIfneed(main, "107", "bluetooth_1018")));
        DialogProgress p = progress();
        assertTrue(p != null && !p.isShowing());
        assertEquals("正在升级蓝牙，请勿操作 100%", progressText(p));
        // Slot 1 of the box holds the Bluetooth firmware. The new version comes from the archive's
        // .txt, and the image is the application binary alone.
        assertEquals("108", vci.getVersion(1));
        assertArrayEquals(app, vci.getImage(1));

        // the rescue flash, when the F6 frame gets no answer
        String dir = config.getPath() + File.separator;
        // The progress text is set first, then saveBlueTooth gets the three full paths in the
        // order bootloader, partition table, application.
        Object result = onIoQueue(() -> {
            CommomNative.onUpdateProgressing("正在给下位机蓝牙救活升级，请勿操作");
            return CommomNative.saveBlueTooth(dir + "bootloader.bin", dir + "partition-table.bin", dir + "bluetooth_1018.bin");
        });
        // An empty string is the success result.
        assertEquals("", result);
        // The message is shown through onUpdateFaild, which puts it in a DialogInfo. Host.idle
        // lets the main looper run before that dialog is looked up.
        CommomNative.onUpdateFaild("蓝牙救活成功,请给下位机断电,重新连接下位机");
        Host.idle();
        assertTrue(text(showing(DialogInfo.class)).contains("蓝牙救活成功,请给下位机断电,重新连接下位机"));
        // All three images went into slot 1: 700 + 300 + 9000 = 10000 bytes.
        assertEquals(boot.length + table.length + app.length, vci.getImage(1).length);
    }

    @Test
    public void autoScanFileIsDownloadedAtStartAndLoadedWhenNewerThanTheBoxs() throws Exception {
        byte[] identify = image(2500, 9);
        zip(new File(Host.serverData(), "firmware/autoscan/identify_cfg_1235.zip"),
                "config/identify_cfg.bin", identify, "config/identify_cfg.txt", "1235\n");
        CommomNative.checkVciAutoScanFileFromServer(main, vci.getSerial(), "obvefen", CommomNative.vciAutoScanFilename);
        await("download unpacked", () -> firstLine("identify_cfg.txt").equals("1235"));

        // the box's auto-scan version (1234) comes from a blanked frame; what follows it:
        assertEquals(true, onIoQueue(() -> CommomNative.updateVciAutoScan(main, "identify_cfg", "identify_cfg", 1234)));
        // Both reads go through progress(), which returns the same oldest DialogProgress each
        // time.
        assertEquals("正在升级识别配置，请勿操作 100%", progressText(progress()));
        assertFalse(progress().isShowing());
        // Slot 2 holds the auto-scan configuration.
        assertEquals("1235", vci.getVersion(2));
        assertArrayEquals(identify, vci.getImage(2));
    }

    @Test
    public void aServerAnsweringWithAnHttpErrorEndsTheStartChecksWithoutAnUpdate() throws Exception {
        // the server's address with a path it doesn't serve: every call is answered 404
        Field service = HttpMethods.class.getDeclaredField("serverApi");
        // serverApi is a static field, so this client is used by every check below. Its base URL
        // ends in /none/, which the server does not serve.
        service.setAccessible(true);
        service.set(null, new Retrofit.Builder().baseUrl(System.getProperty("obvefen.server.url") + "/none/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ServerApi.class));
        try {
            CommomNative.checkVciFileVersionFromServer("AT32F437_1018", main, ConnDevices.instance(main), vci.getSerial());
            CommomNative.checkBlueToothFromServer(main, vci.getSerial(), ConnDevices.instance(main));
            CommomNative.checkVciAutoScanFileFromServer(main, vci.getSerial(), "obvefen", CommomNative.vciAutoScanFilename);
        } finally {
            // Reset in finally, whether or not a check throws, so later tests do not get the 404
            // client.
            service.set(null, null);
        }
        // After a 404 from all three checks, not one of them has created the config folder.
        assertFalse(config.exists());
    }

    /**
     * Makes the folder first, because setUp deleted it. Content is written as UTF-8.
     */
    private void write(String name, String content) throws Exception {
        config.mkdirs();
        Files.write(new File(config, name).toPath(), content.getBytes("UTF-8"));
    }

    /**
     * A missing file and an empty one (get(0) throws) both give "", which never equals a version.
     */
    private String firstLine(String name) {
        try {
            return Files.readAllLines(new File(config, name).toPath()).get(0);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void versionRulesDecideUpdatesAndDownloads() throws Exception {
        // Local Bluetooth version 108 with an image present. Only an older box version (107) needs
        // an update. Equal (108), newer (109) or empty box versions do not, and neither does a
        // name with no local files.
        write("bluetooth_1018.txt", "108\n");
        write("bluetooth_1018.bin", "image");
        assertTrue(CommomNative.needUpdate(main, "107", "bluetooth_1018"));
        assertFalse(CommomNative.needUpdate(main, "108", "bluetooth_1018"));
        assertFalse(CommomNative.needUpdate(main, "109", "bluetooth_1018"));
        assertFalse(CommomNative.needUpdate(main, "", "bluetooth_1018"));
        assertFalse(CommomNative.needUpdate(main, "107", "bluetooth_other"));

        write("identify_cfg.txt", "1235\n");
        write("identify_cfg.bin", "config");
        // The local auto-scan file is 1235. A box at 1235, or at the newer 1300, gets no update,
        // and the call returns false.
        assertEquals(false, onIoQueue(() -> CommomNative.updateVciAutoScan(main, "identify_cfg", "identify_cfg", 1235)));
        assertEquals(false, onIoQueue(() -> CommomNative.updateVciAutoScan(main, "identify_cfg", "identify_cfg", 1300)));
        // Byte 4 of each frame the box received is read unsigned. 0xFA there would be an update
        // frame, and none may appear.
        for (byte[] f : vci.getReceivedFrames()) {
            assertTrue("no update frame", (f[4] & 0xFF) != 0xFA);
        }

        // firmware downloads: only when the server has a version other than the local one, or no local image
        write("AT32F437_1018.txt", "V2.90\n");
        write("AT32F437_1018.bin", "local");
        zip(new File(Host.serverData(), "firmware/vci/69/AT32F437_1018_V2.90.zip"),
                "config/AT32F437_1018.bin", "server", "config/AT32F437_1018.txt", "V2.90\n");
        CommomNative.checkVciFileVersionFromServer("AT32F437_1018", main, ConnDevices.instance(main), vci.getSerial());
        // Name cl with an 85 serial: the server holds no archive for that family.
        CommomNative.checkVciFileVersionFromServer("cl", main, ConnDevices.instance(main), "000000850001");
        // Lets anything the checks posted run before the files are inspected.
        Host.idle();
        assertFalse(new File(main.getCacheDir(), "AT32F437_1018").exists());
        assertFalse(new File(main.getCacheDir(), "cl").exists());
        // The local image still reads "local", not the server's "server".
        assertEquals("local", firstLine("AT32F437_1018.bin"));

        // A V2.91 archive joins the V2.90 one. Since it differs from the local version, both the
        // .txt and the .bin are replaced.
        zip(new File(Host.serverData(), "firmware/vci/69/AT32F437_1018_V2.91.zip"),
                "config/AT32F437_1018.bin", "newer", "config/AT32F437_1018.txt", "V2.91\n");
        CommomNative.checkVciFileVersionFromServer("AT32F437_1018", main, ConnDevices.instance(main), vci.getSerial());
        await("newer firmware unpacked", () -> firstLine("AT32F437_1018.txt").equals("V2.91"));
        await("newer image unpacked", () -> firstLine("AT32F437_1018.bin").equals("newer"));
    }

    @Test
    public void theProgressHintRunsOneAnimationHoweverOftenTheDialogRegainsFocus() {
        // Focus is gained, lost and gained again. The animator from the first focus must have
        // stopped by then, and whatever p.animators holds is stopped after dismiss.
        DialogProgress p = new DialogProgress(main);
        p.show();
        p.onWindowFocusChanged(true);
        ObjectAnimator first = p.animators;
        p.onWindowFocusChanged(false);
        p.onWindowFocusChanged(true);
        assertFalse(first.isStarted());
        p.dismiss();
        assertFalse(p.animators.isStarted());
    }
}

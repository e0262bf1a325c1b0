/*
 * Runs the main screen's update check against the server data built in setUp: an app package with
 * its notes, and one module archive for Obd/Car. Declining the app update must lead to the one-key
 * download of modules missing on the device. Accepting it must download the package and hand it to
 * the installer. Each test waits on dialogs with awaitDialog, which runs the main looper until the
 * newest dialog is of the given type and showing.
 */
package com.obvefen.app.modules;

import static com.obvefen.app.modules.ModuleFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.weight.DialogAppUpdate;
import com.obvefen.app.weight.DialogOneDownload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/** The main screen's update check: a newer app on the server, then the one-key module download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-mdpi")
public class UpdateCheckTest {
    /**
     * The server's app package, kept so the last test can compare the downloaded copy with it.
     */
    File apk;

    @Before
    public void setUp() throws Exception {
        // The app folder is cleared too, so only the package written below is on offer.
        ModuleFixtures.freshDevice("TEST001100", "NewDiagnosis", "Diagnosis", "app");
        File data = Host.serverData();
        byte[] bytes = new byte[50000];
        // Seeded random bytes give the same 50000-byte package on every run, so the MD5 check
        // compares real content.
        new Random(1).nextBytes(bytes);
        // The test expects the dialog to show V3.47 from this file name and the notes from the
        // .txt beside it.
        apk = new File(data, "app/obvefen_V3.47.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), bytes);
        Files.write(new File(data, "app/obvefen_V3.47.txt").toPath(), "new screens".getBytes(StandardCharsets.UTF_8));
        // One module is on the server and none on the device, so the one-key download has one
        // module to fetch.
        ModuleFixtures.serverModule(data, "Obd", "Car", "V1.00", ModuleScreensTest.MENU);
    }

    /**
     * Returns the newest dialog once it is of type T and showing, within await's 10 s limit.
     */
    static <T extends Dialog> T awaitDialog(Class<T> type) {
        await(type.getSimpleName(), () -> type.isInstance(Host.latestDialog()) && Host.latestDialog().isShowing());
        return type.cast(Host.latestDialog());
    }

    @Test
    public void declinedAppUpdateLeadsToTheOneKeyDownloadOfMissingModules() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        DialogAppUpdate app = awaitDialog(DialogAppUpdate.class);
        assertTrue(Host.texts(app.getWindow().getDecorView()).contains("V3.47"));
        assertTrue(Host.texts(app.getWindow().getDecorView()).contains("new screens"));
        // Cancel declines the app update, and the test expects the module download to follow.
        Host.click(app.findViewById(R.id.prompt_cal));

        DialogOneDownload all = awaitDialog(DialogOneDownload.class);
        TextView percent = all.findViewById(R.id.progressBarHint);
        // 100% means the transfer finished; unpacking may end later, so it gets its own wait.
        await("all downloaded", () -> "100%".equals(percent.getText().toString()));
        File car = new File(LinyingConfig.diagnosisPath, "Obd/Car");
        // After unpacking, the version folder holds menu.txt, the archive is gone, and the logo is
        // stored as car.pngex.
        await("unzipped", () -> new File(car, "V1.00/menu.txt").isFile() && !new File(car, "Car_V1.00.zip").exists()
                && new File(car, "car.pngex").isFile());
        String log = ((TextView) all.findViewById(R.id.hint)).getText().toString();
        // The log text is passed as the assertion message, so a failure shows what the dialog
        // reported.
        assertTrue(log, log.contains(all.getContext().getString(R.string.d_hint_107)));

        // up to date: a new main screen asks again and offers nothing more than the app
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        // The app package is still newer, so its dialog appears again.
        Host.click(awaitDialog(DialogAppUpdate.class).findViewById(R.id.prompt_cal));
        // Two seconds of idle give the check time to run; with Car now local, no one-key dialog
        // may appear.
        Host.idle(2000);
        assertFalse(Host.latestDialog() instanceof DialogOneDownload && Host.latestDialog().isShowing());
    }

    @Test
    public void aModuleArchiveThatWillNotUnpackIsReported() throws Exception {
        File bad = ModuleFixtures.serverModule(Host.serverData(), "Obd", "Bad", "V1.00", ModuleScreensTest.MENU);
        // The archive keeps its name and place but now holds text, so the download succeeds and
        // unpacking fails.
        Files.write(bad.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        Host.click(awaitDialog(DialogAppUpdate.class).findViewById(R.id.prompt_cal));
        awaitDialog(DialogOneDownload.class);
        // The failure reaches the user as this toast.
        await("failure shown", () -> "解压失败,请检查服务器升级文件的压缩报格式是否正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void acceptedAppUpdateDownloadsTheCheckedPackageToTheInstaller() throws Exception {
        // the host's package installer
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // An activity registered for VIEW on a content URI of the package type gives the app's
        // install intent a target.
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        pm.addActivityIfNotPresent(installer);
        IntentFilter apkFilter = new IntentFilter(Intent.ACTION_VIEW);
        apkFilter.addCategory(Intent.CATEGORY_DEFAULT);
        apkFilter.addDataScheme("content");
        apkFilter.addDataType("application/vnd.android.package-archive");
        pm.addIntentFilterForActivity(installer, apkFilter);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DialogAppUpdate app = awaitDialog(DialogAppUpdate.class);
        // OK accepts the update: the package is downloaded and then offered to the installer.
        Host.click(app.findViewById(R.id.prompt_ok));
        Intent[] install = new Intent[1];
        // Waiting goes on until the next started activity is a VIEW intent.
        await("installer", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File local = new File(LinyingConfig.BASE_PATH, apk.getName());
        // The same MD5 on both sides shows that the package under BASE_PATH is a full copy of the
        // server file.
        assertEquals(FileUtils.getFileMd5(apk), FileUtils.getFileMd5(local));
    }
}

package com.obvefen.app.activity.base;

import static com.obvefen.app.modules.ModuleFixtures.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.activity.IndexActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.modules.ModuleFixtures;
import com.obvefen.app.utils.P7ZipApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Uploads to the stand-in server: the log archive at start, and a result file kept for a later try. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    static final String SERIAL = "TEST001100";

    @Before
    public void setUp() {
        ModuleFixtures.freshDevice(SERIAL, "uploads");
        SharedPreferencesHelper.getSpp().putValue("copyRight", true);
    }

    static File[] archives() {
        return new File(LinyingConfig.LOGFOLDER).listFiles((d, n) -> n.endsWith(".7z"));
    }

    static File only(File dir) {
        File[] files = dir.listFiles();
        return files != null && files.length == 1 ? files[0] : null;
    }

    /** A file where the server keeps this serial's uploads: it cannot store them and the upload fails. */
    static File block(String kind) throws Exception {
        File blocked = new File(Host.serverData(), "uploads/" + kind + "/" + SERIAL);
        blocked.getParentFile().mkdirs();
        Files.write(blocked.toPath(), new byte[0]);
        return blocked;
    }

    @Test
    public void logArchiveReachesTheServerAtStartAndStaysWhenItIsNotTaken() throws Exception {
        File log = new File(LinyingConfig.LOGPATH, "app.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "connect ok".getBytes(StandardCharsets.UTF_8));
        File blocked = block("logs");
        Robolectric.buildActivity(IndexActivity.class).setup();
        await("upload failed", () -> ShadowLog.getLogsForTag("UPLOADFILE").stream().anyMatch(l -> l.msg.equals("onFailure")));
        assertEquals(1, archives().length);
        File kept = archives()[0];
        assertTrue(kept.getName(), kept.getName().matches(SERIAL + "_\\d{8}_\\d+\\.7z"));

        blocked.delete();
        Robolectric.buildActivity(IndexActivity.class).setup();
        File[] stored = new File[1];
        await("uploaded", () -> (stored[0] = only(blocked)) != null && archives().length == 1);
        assertTrue(kept.exists());
        assertNotEquals(kept.getName(), stored[0].getName());
        assertEquals(0, P7ZipApi.executeCommand("7z t '" + stored[0] + "' '-p" + SERIAL + "'"));
        assertNotEquals(0, P7ZipApi.executeCommand("7z t '" + stored[0] + "' '-pwrong'"));
    }

    @Test
    public void savedResultFileIsKeptWhileTheServerRefusesAndUploadedByTheNextStart() throws Exception {
        File result = new File(Host.app().getCacheDir(), "flash_0102.bin");
        Files.write(result.toPath(), new byte[]{5, 6, 7, 8});
        File blocked = block("results");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.saveFile2Upload(result, "Reflash/0102");
        File copy = new File(Host.app().getFilesDir(), "uploadfile/" + result.getName());
        main.tryUploadReflashFile(SERIAL);
        assertTrue(copy.isFile());
        assertTrue(SharedPreferencesHelper.getSpp().getValue("uploadfile_on_network_ok").contains(result.getName()));

        blocked.delete();
        Robolectric.buildActivity(MainActivity.class).setup();
        File stored = new File(blocked, result.getName());
        await("uploaded", () -> stored.isFile() && !copy.exists());
        assertArrayEquals(new byte[]{5, 6, 7, 8}, Files.readAllBytes(stored.toPath()));
        await("queue emptied", () -> "[]".equals(SharedPreferencesHelper.getSpp().getValue("uploadfile_on_network_ok")));
    }
}

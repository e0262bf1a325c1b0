/*
 * Checks the helpers that the module screens and downloads rest on, using real files in a
 * temporary folder. These are how FileUtils turns version folder names into numbers, lists a
 * module's version folders and a category's modules, and parses menu.txt, and how
 * ZipUtils.exactFiles unpacks archives. The extraction checks go through the extract helper, which
 * runs the main looper until the callback has delivered its result.
 */
package com.obvefen.app.modules;

import static com.obvefen.app.modules.ModuleFixtures.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obvefen.app.LinyingConfig;
import com.obvefen.app.entity.CheckDir;
import com.obvefen.app.entity.DieseData;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.P7ZipApi;
import com.obvefen.app.utils.ZipCommand;
import com.obvefen.app.utils.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the module jobs rest on: version codes, the module folder scan, extraction, menu.txt. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRulesTest {
    /**
     * Each test gets its own root folder, removed afterwards, so category and archive trees never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void versionCodesCompareFolderAndServerVersions() {
        // The expected codes show the digits joined once letters and dots are dropped: V1.02 gives
        // 102 and v2.1.0 gives 210. A name with no digits, an empty string or null gives 0.
        assertEquals(102, FileUtils.formatVersionCode("V1.02"));
        assertEquals(210, FileUtils.formatVersionCode("v2.1.0"));
        assertEquals(7, FileUtils.formatVersionCode("7"));
        assertEquals(-1, FileUtils.formatVersionCode("-1"));
        assertEquals(0, FileUtils.formatVersionCode("docs"));
        assertEquals(0, FileUtils.formatVersionCode(""));
        assertEquals(0, FileUtils.formatVersionCode(null));
        // V1.10 becomes 110 and V1.09 becomes 109, so comparing codes orders the versions.
        assertTrue(FileUtils.formatVersionCode("V1.10") > FileUtils.formatVersionCode("V1.09"));
    }

    @Test
    public void folderScanListsVersionFoldersHighestFirstAndEachModulesHighestVersion() throws Exception {
        File category = tmp.newFolder("Engine");
        // A has three version folders and one non-version folder, B only a non-version folder and
        // C none; car.png and readme.txt are plain files that the scans must skip.
        for (String d : new String[]{"A/V1.00", "A/V1.10", "A/V1.09", "A/docs", "B/notes", "C"}) {
            new File(category, d).mkdirs();
        }
        Files.write(new File(category, "A/car.png").toPath(), new byte[]{1});
        Files.write(new File(category, "readme.txt").toPath(), new byte[]{1});
        // The expected order is by code, highest first, so docs with code 0 comes last; the file
        // car.png is not listed.
        assertEquals(Arrays.asList("V1.10", "V1.09", "V1.00", "docs"), FileUtils.readFolder(new File(category, "A").getPath()));
        List<String> scan = new ArrayList<>();
        for (CheckDir dir : FileUtils.readItemFolder(category.getPath())) {
            scan.add(dir.getName() + "=" + dir.getVerName());
        }
        // Each module reports the code of its highest folder: A gives 110 from V1.10, B and C give
        // 0, and readme.txt yields no entry.
        assertEquals(Arrays.asList("A=110", "B=0", "C=0"), scan);
        // A category path that does not exist gives an empty list, not an error.
        assertTrue(FileUtils.readItemFolder(new File(category, "none").getPath()).isEmpty());
    }

    @Test
    public void menuLinesBecomeEntriesWithIdsGradesCommandsAndPaths() throws Exception {
        File folder = tmp.newFolder("V1.00");
        // Leading tabs set the grade and '|' separates name, command and path; the blank third
        // line must add no entry.
        String menu = "发动机\n\t读故障码|0x0101\n\n\t数据流|0x0102|Diagnosis\\Obd\\Car\n后处理\n\tSCR\n\t\t尿素泵测试|0x0201\n";
        Files.write(new File(folder, "menu.txt").toPath(), menu.getBytes(Charset.forName(LinyingConfig.FILE_ECODING)));
        List<String> entries = new ArrayList<>();
        for (DieseData d : FileUtils.fileRead(folder.getPath())) {
            entries.add(d.getId() + ":" + d.getCurGrade() + ":" + d.getName() + ":" + d.getCommend() + ":" + d.getPath());
        }
        // Ids run 1 to 6 in file order with no gap for the blank line, so an id counts entries,
        // not lines; absent fields read back as empty strings.
        assertEquals(Arrays.asList("1:0:发动机::", "2:1:读故障码:0x0101:", "3:1:数据流:0x0102:Diagnosis\\Obd\\Car",
                "4:0:后处理::", "5:1:SCR::", "6:2:尿素泵测试:0x0201:"), entries);
        // A folder with no menu.txt gives an empty list.
        assertTrue(FileUtils.fileRead(tmp.newFolder("empty").getPath()).isEmpty());
    }

    /** Runs ZipUtils.exactFiles and returns its result, checking it arrives on the main thread. */
    static boolean extract(File archive, File out, List<Integer> progress) throws Exception {
        // A one-slot array holds the result because the lambda can only capture an effectively
        // final variable; null means the callback has not run yet.
        Boolean[] result = new Boolean[1];
        ZipUtils.exactFiles(archive.getPath(), out.getPath(), ok -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            result[0] = ok;
        }, progress == null ? null : p -> progress.add(p));
        // The result is posted to the main looper, so await must run that looper or the callback
        // would never fire.
        await("extraction", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void archivesAreToldApartByContentExtractedOverExistingFilesAndKeptInsideTheFolder() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "V2.00").mkdirs();
        Files.write(new File(src, "V2.00/menu.txt").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        File out = tmp.newFolder("out");
        new File(out, "V2.00").mkdirs();
        Files.write(new File(out, "V2.00/menu.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));

        // a zip archive named .7z
        File zip = new File(tmp.getRoot(), "module.7z");
        // ModuleFixtures.zip writes a zip stream whatever the name, so the .7z suffix checks that
        // the type is taken from the content.
        ModuleFixtures.zip(src, zip);
        List<Integer> progress = new ArrayList<>();
        // out already holds V2.00/menu.txt with the text old, so the next check shows the entry
        // replaced the existing file.
        assertTrue(extract(zip, out, progress));
        assertEquals("new", new String(Files.readAllBytes(new File(out, "V2.00/menu.txt").toPath()), StandardCharsets.UTF_8));
        // The last progress value reported is expected to be 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

        // a 7z archive without an extension
        File sevenZ = new File(tmp.getRoot(), "identify_cfg");
        // Builds a real 7z archive of the V2.00 folder through the same command API; exit code 0
        // means it was written, and the check on out7 shows the archive keeps V2.00 as its top
        // folder.
        assertEquals(0, P7ZipApi.executeCommand(ZipCommand.getCompressPwdCmd(new File(src, "V2.00").getPath(), sevenZ.getPath() + ".7z", "7z", "")));
        assertTrue(new File(sevenZ.getPath() + ".7z").renameTo(sevenZ));
        File out7 = tmp.newFolder("out 7z");
        assertTrue(extract(sevenZ, out7, null));
        assertArrayEquals("new".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(out7, "V2.00/menu.txt").toPath()));

        // not an archive; an entry leaving the folder
        File text = new File(tmp.getRoot(), "notes.zip");
        Files.write(text.toPath(), "plain text".getBytes(StandardCharsets.UTF_8));
        // Plain text under a .zip name must report false.
        assertEquals(false, extract(text, tmp.newFolder("out3"), null));
        File evil = new File(tmp.getRoot(), "evil.zip");
        // A hand-built entry named ../escaped.txt would land in the temporary root, the parent of
        // out4, if its path were joined unchecked.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil))) {
            zos.putNextEntry(new ZipEntry("../escaped.txt"));
            zos.write(1);
            zos.closeEntry();
        }
        assertEquals(false, extract(evil, tmp.newFolder("out4"), null));
        // The extraction reports false and nothing was written beside out4.
        assertTrue(!new File(tmp.getRoot(), "escaped.txt").exists());
    }
}

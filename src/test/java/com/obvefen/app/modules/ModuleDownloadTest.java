/*
 * Robolectric tests, on a 1024x600 screen, of the module download screens:
 * UpdateModuleItemActivity (one module's installed versions and the server's missing ones) and
 * UpdateModuleActivity (the update centre with category tabs). Each test lays out server archives
 * through ModuleFixtures, opens a screen, clicks through it and waits with await, which runs the
 * main looper until a condition holds. The tests cover ticks that must stay with their versions
 * through rebinding and removals, failed and cancelled downloads, single extraction, and the
 * release of the download handle. The text and box helpers read rows differently: by laid-out
 * child and by adapter position.
 */
package com.obvefen.app.modules;

import static com.obvefen.app.modules.ModuleFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.AppInterface.ActionListener;
import com.obvefen.app.activity.UpdateModuleActivity;
import com.obvefen.app.activity.UpdateModuleItemActivity;
import com.obvefen.app.adapter.ModuleItemUpdateAdapter;
import com.obvefen.app.entity.MotorcycleItem;
import com.obvefen.app.weight.DialogDownload;
import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.request.RequestInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** Downloads from the stand-in server: one module's missing versions, and the update centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-mdpi")
public class ModuleDownloadTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh device with a VCI serial, and these three server folders
        // are deleted so that archives from earlier tests don't appear in the lists.
        ModuleFixtures.freshDevice("TEST001100", "NewDiagnosis", "Diagnosis");
    }

    /**
     * pos is a child index among the rows currently laid out, not an adapter position: after a
     * scroll, child 0 is the first visible row.
     */
    static String text(RecyclerView rv, int pos, int id) {
        return ((TextView) rv.getChildAt(pos).findViewById(id)).getText().toString();
    }

    /**
     * True only when the background is a ColorDrawable of exactly R.color.green; any other
     * drawable, or none, counts as not highlighted.
     */
    static boolean highlighted(RecyclerView tabs, int pos) {
        Drawable bg = tabs.getChildAt(pos).getBackground();
        return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == tabs.getContext().getColor(R.color.green);
    }

    @Test
    public void missingServerVersionIsTickedDownloadedUnzippedAndListed() throws Exception {
        // V1.00 is installed and the server holds V1.00 and V1.01, so the remote list is expected
        // to offer only the missing V1.01.
        File module = ModuleFixtures.installModule("Natural", "Gas", ModuleScreensTest.MENU, "V1.00");
        ModuleFixtures.serverModule(Host.serverData(), "Natural", "Gas", "V1.00", ModuleScreensTest.MENU);
        ModuleFixtures.serverModule(Host.serverData(), "Natural", "Gas", "V1.01", ModuleScreensTest.MENU);
        UpdateModuleItemActivity screen = ModuleScreensTest.openModule(module);
        RecyclerView local = screen.findViewById(R.id.tab_recyclerView);
        RecyclerView remote = screen.findViewById(R.id.recyclerView);
        await("local", () -> local.getChildCount() == 1);

        Host.click(screen.findViewById(R.id.help));
        await("remote list", () -> remote.getChildCount() == 1);
        assertEquals("V1.01", text(remote, 0, R.id.titleTextView));
        assertEquals("notes V1.01", text(remote, 0, R.id.update_notes));
        ((CheckBox) remote.getChildAt(0).findViewById(R.id.checkbox_item)).setChecked(true);
        Host.click(screen.findViewById(R.id.download_bt));
        String done = screen.getString(R.string.adapter_update_module_update_suss);
        // The progress text turns into the success string after download and unpacking; the menu
        // file under V1.01 proves the archive was extracted into the module folder.
        await("updated", () -> done.equals(text(remote, 0, R.id.progress_text)));
        assertTrue(new File(module, "V1.01/menu.txt").isFile());
        await("local list", () -> local.getChildCount() == 2);
        // The local list is expected newest first.
        assertEquals(Arrays.asList("V1.01", "V1.00"),
                Arrays.asList(ModuleScreensTest.rowText(local, 0), ModuleScreensTest.rowText(local, 1)));
    }

    static CheckBox box(RecyclerView rv, int pos) {
        // This looks up by adapter position, unlike text, and fails with a NullPointerException if
        // that position has no holder laid out.
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.checkbox_item);
    }

    /** Removes the download of the archive, as the screens' remove action does. */
    static void removeDownload(File archive) {
        Fetch fetch = Fetch.getInstance(Host.app());
        for (RequestInfo info : fetch.get()) {
            // Matching on "/" plus the file name keeps other archives' requests; the handle is
            // released after use.
            if (info.getUrl().endsWith("/" + archive.getName())) fetch.remove(info.getId());
        }
        fetch.release();
    }

    /** Rows 0 and 2 show the failed text, the first's download is removed: row 0's check goes with it, row 2's moves up. */
    static void failedThenFirstRemoved(RecyclerView list, String failed, File first, int left) {
        // Both rows must show the failure before the removal, so the removal is tested on rows
        // that already failed.
        await("failed", () -> failed.equals(text(list, 0, R.id.progress_text)) && failed.equals(text(list, 2, R.id.progress_text)));
        removeDownload(first);
        // left is the row count after the removal, e.g. 9 - 1 = 8 on the module screen and 3 - 1 =
        // 2 in the centre.
        await("removed", () -> list.getAdapter().getItemCount() == left);
        // A full rebind makes each checkbox show what bind sets from the item, not what the
        // recycled view still holds.
        list.getAdapter().notifyDataSetChanged(); // the rows drawn again
        Host.idle();
        // After the removal, row 0 is the old unticked row 1 and row 1 is the old ticked row 2.
        assertFalse(box(list, 0).isChecked());
        assertTrue(box(list, 1).isChecked());
    }

    @Test
    public void remoteChecksStayWithTheirVersionsThroughScrollingAndARemovedDownload() throws Exception {
        File module = ModuleFixtures.installModule("Natural", "Gas", ModuleScreensTest.MENU, "V1.00");
        // Nine server versions, V1.01 to V1.09, against the installed V1.00, so all nine are
        // offered.
        for (int i = 1; i <= 9; i++) {
            ModuleFixtures.serverModule(Host.serverData(), "Natural", "Gas", "V1.0" + i, ModuleScreensTest.MENU);
        }
        UpdateModuleItemActivity screen = ModuleScreensTest.openModule(module);
        RecyclerView remote = screen.findViewById(R.id.recyclerView);
        Host.click(screen.findViewById(R.id.help));
        await("remote list", () -> remote.getChildCount() > 0);
        assertEquals(9, remote.getAdapter().getItemCount());
        box(remote, 0).setChecked(true);
        // a page down and back: holders are bound again to other versions
        remote.scrollBy(0, remote.getHeight());
        Host.idle();
        remote.scrollBy(0, -remote.getHeight());
        Host.idle();
        assertTrue(box(remote, 0).isChecked());

        // the first and third versions are gone from the server; the first's failed download is removed
        box(remote, 2).setChecked(true);
        // The archive paths are built from the titles on screen, so the test doesn't depend on the
        // list's order.
        File first = new File(Host.serverData(), "NewDiagnosis/Natural/Gas/Gas_" + text(remote, 0, R.id.titleTextView) + ".zip");
        File third = new File(Host.serverData(), "NewDiagnosis/Natural/Gas/Gas_" + text(remote, 2, R.id.titleTextView) + ".zip");
        // With &&, the third archive is not deleted if the first delete fails; the assertion fails
        // in both cases.
        assertTrue(first.delete() && third.delete());
        Host.click(screen.findViewById(R.id.download_bt));
        failedThenFirstRemoved(remote, screen.getString(R.string.adapter_module_update_download_error), first, 8);
        // deleting the installed version asks for the list again, now without the two: no row
        // takes over a check made on the old list
        ((RecyclerView) screen.findViewById(R.id.tab_recyclerView)).getChildAt(0).performLongClick();
        Host.click(Host.latestDialog().findViewById(R.id.prompt_ok));
        // 9 versions minus the two deleted from the server leave 7.
        await("new list", () -> remote.getAdapter().getItemCount() == 7);
        Host.idle();
        // Row 1 was ticked in the 8-row list; in the new list that position holds a version that
        // was never ticked.
        assertFalse(box(remote, 1).isChecked());
    }

    @Test
    public void aFinishedDownloadBoundAgainBeforeItsExtractionEndsIsExtractedOnce() throws Exception {
        MotorcycleItem item = new MotorcycleItem();
        item.setDownloadUrl(ModuleFixtures.serverModule(Host.serverData(), "Natural", "Gas", "V1.01", ModuleScreensTest.MENU).getPath());
        item.setOutFolderUrl(Files.createTempDirectory("out").toString());
        // The item is built by hand with the server archive, an empty temp output folder and
        // status 903, so the adapter is driven without a screen.
        item.setStatus(903);
        int[] finished = {0};
        ModuleItemUpdateAdapter adapter = new ModuleItemUpdateAdapter(Host.app(), new ActionListener() {
            public void onPauseDownload(long id) {}
            public void onResumeDownload(long id) {}
            public void onRemoveDownload(long id) {}
            public void onRetryDownload(long id) {}
            // Counts every updateFinished call, so a second extraction would show as 2.
            public void updateFinished(boolean download) { finished[0]++; }
        }, new ArrayList<>(Arrays.asList(item)), 100);
        RecyclerView list = new RecyclerView(Host.app());
        list.setLayoutManager(new LinearLayoutManager(Host.app()));
        // The raw type calls the adapter's public createViewHolder and bindViewHolder, which
        // RecyclerView itself calls.
        RecyclerView.Adapter raw = adapter;
        RecyclerView.ViewHolder row = raw.createViewHolder(list, 0);
        raw.bindViewHolder(row, 0);
        // The second bind of the same row comes before the extraction started by the first one can
        // end.
        raw.bindViewHolder(row, 0);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Joining every thread named ZipUtils makes sure all extraction work is done before
            // the results are checked.
            if ("ZipUtils".equals(t.getName())) t.join();
        }
        // Runs the results that the extraction posts to the main looper.
        Host.idle();
        assertTrue(item.isUpdateSuccess());
        assertEquals(1, finished[0]);
    }

    @Test
    public void updateCentreShowsAFailedDownloadAndKeepsChecksWithTheirModulesWhenOneIsRemoved() throws Exception {
        File data = Host.serverData();
        for (String m : new String[]{"Bus", "Car", "Van"}) {
            ModuleFixtures.serverModule(data, "Obd", m, "V1.00", ModuleScreensTest.MENU);
        }
        UpdateModuleActivity centre = Robolectric.buildActivity(UpdateModuleActivity.class).setup().visible().get();
        RecyclerView tabs = centre.findViewById(R.id.tab_recyclerView);
        RecyclerView modules = centre.findViewById(R.id.recyclerView);
        // More than six tabs are needed before index 6 can be clicked; the next wait shows its
        // list is the three Obd modules.
        await("tabs", () -> tabs.getChildCount() > 6);
        Host.click(tabs.getChildAt(6));
        await("obd", () -> modules.getChildCount() == 3);
        // the first and third modules' archives are gone from the server: their downloads fail
        String m0 = text(modules, 0, R.id.titleTextView), m2 = text(modules, 2, R.id.titleTextView);
        File first = new File(data, "NewDiagnosis/Obd/" + m0 + "/" + m0 + "_V1.00.zip");
        assertTrue(first.delete() && new File(data, "NewDiagnosis/Obd/" + m2 + "/" + m2 + "_V1.00.zip").delete());
        box(modules, 0).setChecked(true);
        box(modules, 2).setChecked(true);
        Host.click(centre.findViewById(R.id.download_bt));
        // The centre shows its own failure string, different from the module screen's.
        failedThenFirstRemoved(modules, centre.getString(R.string.act_update_module_download_path_error), first, 2);
    }

    @Test
    public void updateCentreDownloadsSystemDataAndAsksBeforeSwitchingTabDuringADownload() throws Exception {
        File data = Host.serverData();
        File ecu = Files.createTempDirectory("ecu").toFile();
        Files.write(new File(ecu, "ecu.db").toPath(), new byte[]{1, 2, 3});
        // The system data archive is named V1.02 and holds ecu.db under ECU.
        ModuleFixtures.zip(ecu, new File(data, "NewDiagnosis/Zdeps/ECU/ECU_V1.02.zip"));
        ModuleFixtures.serverLogo(data, "Zdeps", "ECU");
        ModuleFixtures.serverModule(data, "Obd", "Bus", "V1.00", ModuleScreensTest.MENU);
        ModuleFixtures.serverModule(data, "Obd", "Car", "V2.01", ModuleScreensTest.MENU);
        // a large package: its download is still running when the tab is switched
        byte[] large = new byte[32 << 20];
        new Random(2).nextBytes(large);
        Files.write(new File(data, "NewDiagnosis/Obd/Car/Car_V2.01.zip").toPath(), large);
        // Bus is installed at the server's version, so only Car has something to download.
        ModuleFixtures.installModule("Obd", "Bus", ModuleScreensTest.MENU, "V1.00");
        ModuleFixtures.serverModule(data, "Natural", "Gas", "V1.00", ModuleScreensTest.MENU);

        // what 功能升级 starts (behind the activation check)
        ActivityController<UpdateModuleActivity> shown = Robolectric.buildActivity(UpdateModuleActivity.class).setup().visible();
        UpdateModuleActivity centre = shown.get();
        RecyclerView tabs = centre.findViewById(R.id.tab_recyclerView);
        RecyclerView modules = centre.findViewById(R.id.recyclerView);
        await("system data", () -> modules.getChildCount() == 1);
        assertEquals(10, tabs.getAdapter().getItemCount());
        assertEquals(centre.getString(R.string.comm_system_data), ModuleScreensTest.rowText(tabs, 0));
        // The shown version comes from the archive name.
        assertEquals("V1.02", text(modules, 0, R.id.versions_tv));
        Host.click(centre.findViewById(R.id.select_all));
        Host.click(centre.findViewById(R.id.download_bt));
        String done = centre.getString(R.string.adapter_module_update_suss);
        await("system data updated", () -> done.equals(text(modules, 0, R.id.progress_text)));
        assertTrue(new File(LinyingConfig.BASE_PATH, "ECU/ecu.db").isFile());
        // The version file is expected to hold V1.02 without its letter and dot, as version=102.
        assertEquals("version=102", new String(Files.readAllBytes(Paths.get(LinyingConfig.ECUVERSION)), StandardCharsets.UTF_8));

        Host.click(tabs.getChildAt(6));
        await("obd", () -> modules.getChildCount() == 2);
        // Car, which is missing locally, is expected above the up-to-date Bus.
        assertEquals(Arrays.asList("Car", "Bus"), Arrays.asList(text(modules, 0, R.id.titleTextView), text(modules, 1, R.id.titleTextView)));
        assertEquals("0%", text(modules, 0, R.id.progress_text));
        assertEquals(centre.getString(R.string.adapter_module_last_version), text(modules, 1, R.id.progress_text));
        ((CheckBox) modules.getChildAt(0).findViewById(R.id.checkbox_item)).setChecked(true);
        // download, and at once another tab
        centre.findViewById(R.id.download_bt).performClick();
        tabs.getChildAt(5).performClick();
        Host.idle();
        Dialog ask = Host.latestDialog();
        // Switching tabs during a download must first ask with a showing DialogDownload.
        assertTrue(ask instanceof DialogDownload && ask.isShowing());
        Host.click(ask.findViewById(R.id.prompt_ok));
        // Confirming removes every request from Fetch, and the next wait checks that the partial
        // archive file is deleted.
        assertTrue(Fetch.getInstance(centre).get().isEmpty());
        File archive = new File(LinyingConfig.diagnosisPath, "Obd/Car/Car_V2.01.zip");
        await("download cancelled", () -> !archive.exists());
        await("natural tab", () -> modules.getChildCount() == 1 && "Gas".equals(text(modules, 0, R.id.titleTextView)));
        // The new tab's row is unticked, so the Car tick does not carry over to another tab.
        assertFalse(((CheckBox) modules.getChildAt(0).findViewById(R.id.checkbox_item)).isChecked());
        // The highlight must have moved from tab 6 to tab 5.
        assertTrue(highlighted(tabs, 5));
        assertFalse(highlighted(tabs, 6));

        // leaving the centre after a download releases its download handle, whose listener it is
        Field handle = UpdateModuleActivity.class.getDeclaredField("fetch");
        // The private field fetch is read through reflection to check that destroy releases the
        // handle.
        handle.setAccessible(true);
        shown.pause().stop().destroy();
        assertTrue(((Fetch) handle.get(centre)).isReleased());
    }

    @Test
    public void aPromptBuiltWithATypeClosesOnEitherIcon() {
        UpdateModuleActivity centre = Robolectric.buildActivity(UpdateModuleActivity.class).setup().get();
        // A new prompt is built for each icon because the previous one has been dismissed.
        for (int icon : new int[]{R.id.prompt_ok, R.id.prompt_cal}) {
            DialogDownload prompt = new DialogDownload(centre, "text", 1);
            prompt.show();
            Host.click(prompt.findViewById(icon));
            assertFalse(prompt.isShowing());
        }
    }
}

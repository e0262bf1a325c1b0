/*
 * Drives the module screens with Robolectric on a 1024 by 600 dp layout: the category grid, a
 * module's version list, and the menu of one version. Each test starts from a fresh device with a
 * stored serial and a server without module folders. It then builds local modules and server
 * archives with ModuleFixtures before starting an activity. Lists fill from background work posted
 * to the main looper, so each check on a screen first waits with await. The helpers read the
 * badge, label and row views of the recycler children on screen.
 */
package com.obvefen.app.modules;

import static com.obvefen.app.modules.ModuleFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.DataesShowActivity;
import com.obvefen.app.activity.ModuleActivity;
import com.obvefen.app.activity.ModuleItemsActivity;
import com.obvefen.app.activity.UpdateModuleItemActivity;
import com.obvefen.app.weight.DialogDelFile;
import com.obvefen.app.weight.DialogScreenShoot;
import com.obvefen.app.weight.SelectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The module screens behind a category tile: the grid, a module's versions, a version's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-mdpi")
public class ModuleScreensTest {
    /**
     * Two top-level entries across three grades: Engine has two commands, and Aftertreatment leads
     * through SCR to one command.
     */
    static final String MENU = "Engine\n\tRead codes|0x0101\n\tLive data|0x0102\nAftertreatment\n\tSCR\n\t\tDosing test|0x0201\n";

    @Before
    public void setUp() {
        // Deleting NewDiagnosis and Diagnosis on the server keeps archives from an earlier test
        // from raising an update badge.
        ModuleFixtures.freshDevice("TEST001100", "NewDiagnosis", "Diagnosis");
    }

    /** What the category tile starts (behind the activation check). */
    static ModuleActivity openCategory(String category) {
        // The path is relative to external storage, which sameStorage has pointed at the app's
        // storage folder.
        Intent tile = new Intent().putExtra("path", "obvefen/Diagnosis/" + category);
        return Robolectric.buildActivity(ModuleActivity.class, tile).setup().visible().get();
    }

    /** What a tap on a module's logo starts. */
    static UpdateModuleItemActivity openModule(File module) {
        // Unlike the tile, a tap passes the module folder's full path.
        Intent tap = new Intent().putExtra("path", module.getPath());
        return Robolectric.buildActivity(UpdateModuleItemActivity.class, tap).setup().visible().get();
    }

    static int badge(RecyclerView rv, int pos) {
        // Reads the update flag of the on-screen child at pos, so pos counts visible rows, not
        // adapter positions.
        return rv.getChildAt(pos).findViewById(R.id.updateflag).getVisibility();
    }

    static String rowText(RecyclerView rv, int pos) {
        return ((TextView) rv.getChildAt(pos).findViewById(R.id.tab_text)).getText().toString();
    }

    /**
     * Collects the labels of the menu rows now on screen, in order.
     */
    static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.diesel_tv)).getText().toString());
        }
        return out;
    }

    @Test
    public void categoryGridShowsTwelveLogosAPageWithUpdateBadgesAndPages() throws Exception {
        // Thirteen modules, MA to MM, one more than a page holds, so the last one spills onto page
        // two.
        for (int i = 0; i < 13; i++) {
            ModuleFixtures.installModule("AfterTreatment", "M" + (char) ('A' + i), MENU, "V1.00");
        }
        // The test expects a badge only where the server has a newer version: MB and MM have V1.01
        // over their local V1.00. MC's V1.00 and V0.90 are not newer, and MA has nothing on the
        // server.
        ModuleFixtures.serverModule(Host.serverData(), "AfterTreatment", "MB", "V1.01", MENU);
        ModuleFixtures.serverModule(Host.serverData(), "AfterTreatment", "MC", "V1.00", MENU);
        ModuleFixtures.serverModule(Host.serverData(), "AfterTreatment", "MC", "V0.90", MENU);
        ModuleFixtures.serverModule(Host.serverData(), "AfterTreatment", "MM", "V1.01", MENU);
        // a folder without a logo is no module
        new File(ModuleFixtures.localModule("AfterTreatment", "NoLogo"), "V1.00").mkdirs();
        ModuleActivity grid = openCategory("AfterTreatment");
        RecyclerView rv = grid.rvList;
        await("grid filled", () -> rv.getAdapter() != null && rv.getChildCount() > 0);
        // Badges appear once the server answers, later than the grid fills, so they get their own
        // wait; the test expects MB at position 1.
        await("badge", () -> badge(rv, 1) == View.VISIBLE);
        // The first page holds twelve rows, and NoLogo is not among the thirteen modules counted.
        assertEquals(12, rv.getChildCount());
        assertEquals(12, rv.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, badge(rv, 0));
        assertEquals(View.INVISIBLE, badge(rv, 2));
        View next = grid.findViewById(R.id.next);
        assertTrue(next.isEnabled());
        Host.click(next);
        // The adapter changes right after the click, but its views are laid out later, so the
        // child count is awaited.
        assertEquals(1, rv.getAdapter().getItemCount());
        await("second page", () -> rv.getChildCount() == 1);
        // The only row on page two is MM, whose V1.01 on the server raises its badge.
        assertEquals(View.VISIBLE, badge(rv, 0));
        Host.click(grid.findViewById(R.id.prev));
        assertEquals(12, rv.getAdapter().getItemCount());

        // NER has no local folder, so the screen shows the not-found notice instead of a grid.
        ModuleActivity empty = openCategory("NER");
        await("notice", () -> Host.latestDialog() != null && Host.latestDialog().isShowing());
        Dialog notice = Host.latestDialog();
        assertTrue(Host.texts(notice.getWindow().getDecorView()).contains(empty.getString(R.string.notice_not_found_model)));
        notice.dismiss();
        // a category that cannot be listed (here a file where its folder should be) finds no module
        Files.write(ModuleFixtures.localModule("Unlisted", "").toPath(), new byte[]{1});
        // localModule with an empty module name resolves to the Unlisted path itself, so a
        // one-byte file sits where the category folder would be.
        openCategory("Unlisted");
        // Here a showing dialog is enough; its text is not checked.
        await("no module", () -> Host.latestDialog().isShowing());
        Host.latestDialog().dismiss();

        // no stored VCI: the server refuses the list, the grid keeps its local modules without badges
        Host.app().getSharedPreferences("obvefen", 0).edit().remove("vci").commit();
        // This screen is opened after the key is gone, so its request goes out without a serial.
        ModuleActivity refused = openCategory("AfterTreatment");
        await("grid filled", () -> refused.rvList.getChildCount() == 12);
        // The loop gives the refused answer about a second to arrive and be handled on the main
        // looper. Awaiting a change cannot work here, since the expected result is that nothing
        // changes.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Host.idle(50); // the server's answer is handled on the main looper
        }
        // Position 1 is MB, which had a badge above; it must stay hidden now.
        assertEquals(View.INVISIBLE, badge(refused.rvList, 1));
    }

    @Test
    public void moduleShowsItsVersionsAndLongPressDeletesOne() throws Exception {
        // The versions are installed in ascending order, yet the list must show V1.02 first.
        File module = ModuleFixtures.installModule("Natural", "Gas", MENU, "V1.00", "V1.02");
        ModuleActivity grid = openCategory("Natural");
        await("grid", () -> grid.rvList.getChildCount() == 1);
        Host.click(grid.rvList.getChildAt(0));
        // Host.follow picks up the activity that the grid's click started, which is the screen a
        // logo tap opens.
        UpdateModuleItemActivity versions = Host.follow(grid, UpdateModuleItemActivity.class);
        RecyclerView list = versions.findViewById(R.id.tab_recyclerView);
        await("versions", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("V1.02", "V1.00"), Arrays.asList(rowText(list, 0), rowText(list, 1)));

        // a finger held on the row past the long-press time, then lifted: the delete question only
        View row = list.getChildAt(1);
        // Both events share one down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling the main looper for 1000 ms moves the clock past the long-press timeout while the
        // finger is still down.
        Host.idle(1000);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        // No activity may start when the finger lifts, so the long press is not also taken as a
        // tap that opens the version.
        assertNull(shadowOf(versions).getNextStartedActivity());
        Dialog confirm = Host.latestDialog();
        assertTrue(confirm instanceof DialogDelFile && confirm.isShowing());
        // Confirming deletes the V1.00 folder and the list reloads.
        Host.click(confirm.findViewById(R.id.prompt_ok));
        await("deleted", () -> list.getChildCount() == 1);
        assertEquals("V1.02", rowText(list, 0));
        // Only the chosen version folder is removed; V1.02 and its menu stay.
        assertFalse(new File(module, "V1.00").exists());
        assertTrue(new File(module, "V1.02/menu.txt").exists());
    }

    @Test
    public void versionMenuOpensChildrenGoesBackAndRunsACommand() throws Exception {
        // The menu test starts from openModule without the grid, and one version is enough.
        File module = ModuleFixtures.installModule("Obd", "Car", MENU, "V2.00");
        UpdateModuleItemActivity versions = openModule(module);
        RecyclerView list = versions.findViewById(R.id.tab_recyclerView);
        await("versions", () -> list.getChildCount() == 1);
        Host.click(list.getChildAt(0));
        ModuleItemsActivity menu = Host.follow(versions, ModuleItemsActivity.class);
        // At first only the grade-0 entries show.
        await("menu", () -> rows(menu.rvList).size() == 2);
        assertEquals(Arrays.asList("Engine", "Aftertreatment"), rows(menu.rvList));
        // Index 1 is Aftertreatment, whose only child is SCR.
        Host.click(menu.rvList.getChildAt(1));
        await("level 1", () -> rows(menu.rvList).equals(Arrays.asList("SCR")));
        // The on-screen back button goes up one grade.
        Host.click(menu.findViewById(R.id.back));
        await("back", () -> rows(menu.rvList).size() == 2);
        Host.click(menu.rvList.getChildAt(0));
        await("level 1", () -> rows(menu.rvList).equals(Arrays.asList("Read codes", "Live data")));
        // Live data is a leaf with command 0x0102, so the tap starts diagnosis instead of opening
        // a level.
        Host.click(menu.rvList.getChildAt(1));
        Intent[] run = new Intent[1];
        // The intent is read inside the condition so it is kept once found; the array holds it
        // because the lambda cannot assign a local.
        await("diagnosis starts", () -> (run[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        assertEquals(DataesShowActivity.class.getName(), run[0].getComponent().getClassName());
        Bundle ble = run[0].getBundleExtra("ble");
        assertEquals("0x0102", ble.getString("command"));
        // filePath is the version folder holding the menu, not the module folder.
        assertEquals(new File(module, "V2.00").getPath(), ble.getString("filePath"));
        assertTrue(run[0].getBooleanExtra("loadso", false));

        // saved reports of the command: SelectInfo first, its submit starts the session
        File reports = new File(LinyingConfig.ecuReportPath, "0102");
        // The report folder is named after the command without its 0x prefix: 0x0102 gives 0102.
        reports.mkdirs();
        Files.write(new File(reports, "01.pdf").toPath(), new byte[]{1});
        // The same row now opens SelectInfo first, because a saved report exists for its command.
        Host.click(menu.rvList.getChildAt(1));
        await("select info", () -> Host.latestDialog() instanceof SelectInfo && Host.latestDialog().isShowing());
        Dialog select = Host.latestDialog();
        // With one report saved, the first choice is enabled and the second is not.
        assertTrue(select.findViewById(R.id.one).isEnabled());
        assertFalse(select.findViewById(R.id.two).isEnabled());
        Host.click(select.findViewById(R.id.prompt_sub));
        // Submitting starts the session with the same command, read right away without waiting.
        Intent again = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("0x0102", again.getBundleExtra("ble").getString("command"));

        // a version without menu.txt
        new File(module, "V2.00/menu.txt").delete();
        // Started directly on the version folder after its menu.txt is deleted, the screen must
        // show a DialogScreenShoot notice with the expected text instead of rows.
        Robolectric.buildActivity(ModuleItemsActivity.class,
                new Intent().putExtra("path", new File(module, "V2.00").getPath())).setup().visible();
        await("notice", () -> Host.latestDialog() instanceof DialogScreenShoot);
        assertTrue(Host.texts(Host.latestDialog().getWindow().getDecorView()).contains("menu.txt文件不存在"));

        // a level longer than a page shows its first page; a level without entries shows none; the
        // system back key goes up a grade
        StringBuilder many = new StringBuilder("Many\n");
        // i runs from 0 to pageSizeList inclusive, so Many gets pageSizeList + 1 children, one
        // more than a page.
        for (int i = 0; i <= LinyingConfig.pageSizeList; i++) many.append("\tItem ").append(i).append("|0x030").append(i).append('\n');
        // Nothing is a top-level entry with no children.
        File big = ModuleFixtures.installModule("Obd", "Big", many + "Nothing\n", "V1.00");
        ModuleItemsActivity paged = Robolectric.buildActivity(ModuleItemsActivity.class,
                new Intent().putExtra("path", new File(big, "V1.00").getPath())).setup().visible().get();
        await("top", () -> rows(paged.rvList).equals(Arrays.asList("Many", "Nothing")));
        Host.click(paged.rvList.getChildAt(1));
        // Opening an entry with no children still moves down a grade and shows zero rows.
        await("empty level", () -> paged.rvList.getChildCount() == 0);
        // At grade 1 the system back key returns to grade 0 instead of finishing the activity.
        paged.onBackPressed();
        assertFalse(paged.isFinishing());
        await("top again", () -> rows(paged.rvList).size() == 2);
        Host.click(paged.rvList.getChildAt(0));
        await("first page", () -> rows(paged.rvList).contains("Item 0"));
        // The adapter holds only the first page: pageSizeList rows, not the pageSizeList + 1
        // entries of the level.
        assertEquals(LinyingConfig.pageSizeList, paged.rvList.getAdapter().getItemCount());
    }
}

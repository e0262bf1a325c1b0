/*
 * Drives the support screens under Robolectric and checks what they start, show and log. Each test
 * starts from a fresh device with permissions granted and writes real PDFs through Pdfs into the
 * LinyingConfig folders. It then builds the activity with the extras the app itself uses: "name"
 * for a folder or a document, "path" for a menu folder. It waits for the background scan to give
 * the list an adapter and reads the visible rows back as text. An opened document is checked
 * through the viewer intent's "name" extra and the lines PdfShowActivity logs under its own tag.
 */
package com.obvefen.app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.HelpActivity;
import com.obvefen.app.activity.ModuleItemsActivity;
import com.obvefen.app.activity.PdfShowActivity;
import com.obvefen.app.activity.PhotoActivity;
import com.obvefen.app.activity.ServiceDocumentsActivity;
import com.obvefen.app.activity.SupportActivity;
import com.obvefen.app.entity.Transfer;
import com.obvefen.app.weight.SelectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Technical support: its buttons, the document lists (PDF filter, paging), the PDF viewer and the ECU reports. */
@RunWith(RobolectricTestRunner.class)
public class SupportDocumentsTest {

    /**
     * Runs before every test, because the tests share the LinyingConfig folders. The
     * missing-folder case expects repairPath to yield no rows, so no file written by an earlier
     * test may still be found there.
     */
    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        Host.grantPermissions();
    }

    /** Idles the main looper until the condition holds (the folder scans run on Rx's io threads). */
    static void waitFor(String what, BooleanSupplier done) {
        // Every wait in both test classes goes through here with the one limit of 10000, so a
        // slower scan needs a change in this place only.
        Host.await(what, 10000, done);
    }

    /** The names in the rows the list shows whole (a row is the list's height / 8, rounded down). */
    static List<String> rows(RecyclerView list) {
        // Each kept child adds every text Host.texts finds in it, so the result counts texts, not
        // rows; the tests rely on each row holding just its name.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A child counts only if its bottom edge lies within the list's height, so a clipped
            // row is left out; with a list 800 high and rows of 100, the eighth row ends at 800
            // and is kept, while a ninth would end at 900 and be dropped.
            if (list.getChildAt(i).getBottom() <= list.getHeight()) out.addAll(Host.texts(list.getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns the first child whose texts include the name; the failure message lists the visible
     * rows, so a document that is absent shows what was there instead.
     */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not among " + rows(list));
    }

    /** What PdfShowActivity logged: its load and page reports. */
    private static List<String> pdfLogs() {
        List<String> logs = new ArrayList<>();
        // Keeps only messages under the PdfShowActivity tag; callers clear ShadowLog before a tap
        // so reports from an earlier load cannot satisfy the check.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PdfShowActivity")) logs.add(item.msg);
        return logs;
    }

    private static ServiceDocumentsActivity documents(String folder) {
        // The folder goes in the "name" extra, the same extra the support buttons put on their
        // intents.
        ServiceDocumentsActivity a = Robolectric.buildActivity(ServiceDocumentsActivity.class,
                new Intent().putExtra("name", folder)).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        // The adapter is set only once the folder scan finishes, so the test waits for it and then
        // idles so the rows are laid out before any caller reads them.
        waitFor("the document list", () -> list.getAdapter() != null);
        Host.idle();
        return a;
    }

    @Test
    public void supportButtonsOpenDocumentsScreenshotsAndTheRepairServicePage() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                new Intent().setClass(Host.app(), SupportActivity.class)).setup().get();
        Host.idle();
        int[] ids = {R.id.repairdata, R.id.circuitdiagram, R.id.testreport};
        String[] folders = {LinyingConfig.repairPath, LinyingConfig.circuitPath, LinyingConfig.testReportPath};
        for (int i = 0; i < ids.length; i++) {
            // Each click is read back with getNextStartedActivity, which also takes the intent off
            // the queue, so every round of the loop sees only its own start.
            Host.click(support.findViewById(ids[i]));
            Intent next = shadowOf(support).getNextStartedActivity();
            assertEquals(ServiceDocumentsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(folders[i], next.getStringExtra("name"));
        }
        Host.click(support.findViewById(R.id.captureview));
        assertEquals(PhotoActivity.class.getName(),
                shadowOf(support).getNextStartedActivity().getComponent().getClassName());
        Host.click(support.findViewById(R.id.act_support_xiucewuyou));
        // The repair-service page is followed into a real HelpActivity so that its WebView's last
        // loaded URL can be compared with the configured address.
        HelpActivity page = Host.follow(support, HelpActivity.class);
        assertEquals(LinyingConfig.XIU_CE_WU_YOU, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void repairDocumentsListsThePdfsEightAPageWithPrevAndNext() throws Exception {
        File folder = new File(LinyingConfig.repairPath);
        List<String> pdfs = new ArrayList<>();
        // Ten PDFs, one with an upper-case extension, plus two decoys: notes.txt and
        // report.pdf.bak end otherwise, so the list must go by the name's ending in any case and
        // not by .pdf appearing somewhere inside it.
        for (int i = 1; i <= 9; i++) pdfs.add("doc" + i + ".pdf");
        pdfs.add("SCAN.PDF");
        for (String n : pdfs) Pdfs.write(new File(folder, n), 1);
        Pdfs.save(new File(folder, "notes.txt"), "text".getBytes());
        Pdfs.save(new File(folder, "report.pdf.bak"), "old".getBytes());

        ServiceDocumentsActivity a = documents(LinyingConfig.repairPath);
        RecyclerView list = a.findViewById(R.id.rv_list);
        View prev = a.findViewById(R.id.prev);
        View next = a.findViewById(R.id.next);
        List<String> first = rows(list);
        // With 10 PDFs and 8 a page, the first page shows 8. The adapter itself holds only those
        // 8, so paging works by changing the adapter's contents, not by scrolling a list of 10.
        assertEquals(first.toString(), 8, first.size());
        assertEquals("the first page's rows only", 8, list.getAdapter().getItemCount());
        // the divider line under the first row shows over the second row's background
        Bitmap shot = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the list into a bitmap and compares the pixel at the first row's bottom edge with
        // one 4 pixels lower; they differ only if a divider is drawn at that edge over the next
        // row's background.
        list.draw(new Canvas(shot));
        int y = list.getChildAt(0).getBottom();
        assertNotEquals(shot.getPixel(2, y + 4), shot.getPixel(2, y));
        assertTrue(next.getVisibility() == View.VISIBLE && next.isEnabled());
        assertFalse(prev.isEnabled());

        Host.click(next);
        // Page two gets the remaining 10 - 8 = 2 names, and with no third page Next turns off
        // while Prev turns on.
        List<String> second = rows(list);
        assertEquals(second.toString(), 2, second.size());
        assertFalse(next.isEnabled());
        assertTrue(prev.isEnabled());
        // Together the two pages hold 10 entries forming the same set as the names written, so no
        // name is repeated or dropped across pages.
        List<String> all = new ArrayList<>(first);
        all.addAll(second);
        assertEquals(10, all.size());
        assertEquals(new HashSet<>(pdfs), new HashSet<>(all));

        Host.click(prev);
        // Going back must restore exactly the first page's rows, in the same order.
        assertEquals(first, rows(list));
        assertTrue("back on page 1 Next works again", next.isEnabled());
        assertFalse(prev.isEnabled());
    }

    @Test
    public void oneFullPageOrAnEmptyOrMissingFolderDisablesPaging() throws Exception {
        // Eight PDFs fill exactly one page, so Next must stay off even though the page is full.
        for (int i = 1; i <= 8; i++) Pdfs.write(new File(LinyingConfig.circuitPath, "c" + i + ".pdf"), 1);
        new File(LinyingConfig.testReportPath).mkdirs();
        // testReportPath exists but is empty, while repairPath is never created in this test,
        // which covers a folder that is missing altogether.
        String[] folders = {LinyingConfig.circuitPath, LinyingConfig.testReportPath, LinyingConfig.repairPath};
        int[] counts = {8, 0, 0};
        for (int i = 0; i < folders.length; i++) {
            ServiceDocumentsActivity a = documents(folders[i]);
            assertEquals(folders[i], counts[i], rows(a.findViewById(R.id.rv_list)).size());
            assertFalse(a.findViewById(R.id.next).isEnabled());
            assertFalse(a.findViewById(R.id.prev).isEnabled());
        }
    }

    @Test
    public void tappingADocumentOpensItAndADamagedOneShowsTheOpenFailedToast() throws Exception {
        Pdfs.write(new File(LinyingConfig.testReportPath, "three.pdf"), 3);
        Pdfs.damaged(new File(LinyingConfig.testReportPath, "broken.pdf"));
        ServiceDocumentsActivity a = documents(LinyingConfig.testReportPath);
        RecyclerView list = a.findViewById(R.id.rv_list);

        // Clearing the log here leaves only the viewer's reports for this document.
        ShadowLog.clear();
        Host.click(row(list, "three.pdf"));
        PdfShowActivity pdf = Host.follow(a, PdfShowActivity.class);
        // The viewer receives the folder and the file name joined by a slash.
        assertEquals(LinyingConfig.testReportPath + "/three.pdf", pdf.getIntent().getStringExtra("name"));
        // Both expected lines carry the page count 3 that Pdfs.write was given, so the viewer read
        // the whole page tree.
        assertTrue(pdfLogs().toString(), pdfLogs().containsAll(List.of("loadComplete 3 0", "onPageChanged 0 3")));
        assertNull(ShadowToast.getLatestToast());

        // The damaged file still starts PdfShowActivity; the failure appears only as the
        // open-failed toast, and the earlier null check shows no older toast could match.
        Host.click(row(list, "broken.pdf"));
        Host.follow(a, PdfShowActivity.class);
        assertEquals(a.getString(R.string.act_pdf_open_document_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ecuReportButtonsOfAModuleCommandOpenTheSavedReport() throws Exception {
        File menuFolder = new File(LinyingConfig.BASE_PATH, "Diagnosis/Engine/DEMO/V1.00");
        menuFolder.mkdirs();
        // One menu line, a label and a code separated by "|", written in the app's file encoding
        // so that the Chinese label reads back intact.
        Files.write(new File(menuFolder, LinyingConfig.MENU_FILE_NAME).toPath(),
                "ECU刷写|0x1A2B\n".getBytes(LinyingConfig.FILE_ECODING));
        // The reports sit in a folder named after the code, lower case and without 0x. Only 01 and
        // 03 exist, so in the dialog buttons one and three are enabled and two is not.
        File reports = new File(LinyingConfig.ecuReportPath, "1a2b");
        Pdfs.write(new File(reports, "01.pdf"), 1);
        Pdfs.write(new File(reports, "03.pdf"), 2);

        ModuleItemsActivity menu = Robolectric.buildActivity(ModuleItemsActivity.class,
                new Intent().putExtra("path", menuFolder.getPath())).setup().get();
        RecyclerView list = menu.findViewById(R.id.rv_list);
        // The menu loads asynchronously, so the test waits for its row; tapping it shows a
        // SelectInfo dialog, which is awaited the same way.
        waitFor("the menu", () -> rows(list).contains("ECU刷写"));
        Host.click(row(list, "ECU刷写"));
        waitFor("the reports", () -> Host.latestDialog() instanceof SelectInfo);
        Dialog select = Host.latestDialog();
        assertTrue(select.findViewById(R.id.one).isEnabled() && select.findViewById(R.id.three).isEnabled());
        assertFalse(select.findViewById(R.id.two).isEnabled());

        ShadowLog.clear();
        // Button three opens 03.pdf, the two-page file, so its load report carries 2.
        Host.click(select.findViewById(R.id.three));
        PdfShowActivity pdf = Host.follow(menu, PdfShowActivity.class);
        assertEquals(new File(reports, "03.pdf").getPath(), pdf.getIntent().getStringExtra("name"));
        assertTrue(pdfLogs().toString(), pdfLogs().contains("loadComplete 2 0"));
    }

    @Test
    public void anEcuReportButtonEnabledByANameWithAPrefixOpensTheReport() throws Exception {
        File report = Pdfs.write(new File(LinyingConfig.ecuReportPath, "1a2b/03.pdf"), 1);
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                new Intent().setClass(Host.app(), SupportActivity.class)).setup().get();
        // SelectInfo is built directly with a Transfer whose first value has the ECU prefix before
        // 03; button three must still be enabled and must open the report under the folder named
        // by the second value.
        SelectInfo select = new SelectInfo(support, List.of(new Transfer("ECU03", "1a2b")), new Bundle(), () -> { });
        select.show();
        assertTrue(select.findViewById(R.id.three).isEnabled());
        Host.click(select.findViewById(R.id.three));
        assertEquals(report.getPath(), Host.follow(support, PdfShowActivity.class).getIntent().getStringExtra("name"));
    }
}

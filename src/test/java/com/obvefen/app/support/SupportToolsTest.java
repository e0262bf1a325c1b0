/*
 * Checks the screenshot flow, the picture grid, the help dialog, the diesel menu and the file
 * chooser, through the files written to PHOTOPATH, the dialogs shown and the intents started.
 * setUp gives each test a fresh device with permissions, points external storage at
 * LinyingConfig.STORAGE and registers an activity that views images. Pictures are one-byte files
 * saved through Pdfs.save; only their names matter to the grid. The camera test is the exception
 * and reads the PNG header of the capture it finds. The chooser tests build their own Data folder
 * tree and read back the rows and the result intent's return_string.
 */
package com.obvefen.app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.FileChooseActivity;
import com.obvefen.app.activity.HelpActivity;
import com.obvefen.app.activity.IndexActivity;
import com.obvefen.app.activity.KMDieselActivity;
import com.obvefen.app.activity.ModuleActivity;
import com.obvefen.app.activity.PhotoActivity;
import com.obvefen.app.activity.SupportActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.utils.ScreenShot;
import com.obvefen.app.weight.DialogDelFile;
import com.obvefen.app.weight.DialogHelp;
import com.obvefen.app.weight.DialogScreenShoot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screenshots (the title bar's camera, Support's capture view), the help dialog, the diesel menu and the file
 * chooser's rules. The help and diesel tiles sit behind the activation check (refusing in ActivationTest): the
 * screens behind them are started as the tiles start them. The chooser's whole job, from the engine's file box to
 * the dialogs, runs in DiagnosisJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportToolsTest {

    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        Host.grantPermissions();
        // One device, one external storage: the folder LinyingConfig took when it loaded (FileProvider's root).
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(LinyingConfig.STORAGE));
        // The device has a picture viewer.
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        // Registers one activity that resolves an ACTION_VIEW intent for any image type in the
        // default category, so queries for a picture viewer return a match.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    private static Set<String> captures() {
        // File.list returns null when the folder does not exist, and that case counts as no
        // captures rather than failing.
        String[] names = new File(LinyingConfig.PHOTOPATH).list();
        return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
    }

    private static SupportActivity support() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                new Intent().setClass(Host.app(), SupportActivity.class)).setup().get();
        Host.idle();
        return support;
    }

    @Test
    public void cameraSavesAPngUnderCapturesAndShowsTheDialog() throws Exception {
        SupportActivity support = support();
        Host.click(support.findViewById(R.id.screen_shot));
        // The test waits for the DialogScreenShoot to appear instead of asserting right after the
        // click, then checks that exactly one file appeared.
        SupportDocumentsTest.waitFor("the capture", () -> Host.latestDialog() instanceof DialogScreenShoot);
        Dialog shown = Host.latestDialog();
        assertTrue(shown.isShowing());
        assertEquals(support.getString(R.string.screen_shot),
                ((TextView) shown.findViewById(R.id.input_title)).getText().toString());
        Set<String> files = captures();
        assertEquals(files.toString(), 1, files.size());
        String name = files.iterator().next();
        // The name must be eight digits, an underscore, six digits and .png, like
        // 01012024_100000.png used by the grid tests.
        assertTrue(name, name.matches("\\d{8}_\\d{6}\\.png"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(LinyingConfig.PHOTOPATH, name))) {
            // Reading exactly 4 bytes also proves the file is at least that long.
            assertEquals(4, in.read(head));
        }
        // A PNG file starts with one non-text byte followed by the ASCII letters PNG, so bytes 1
        // to 3 must read PNG.
        assertEquals("PNG", new String(head, 1, 3));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View v) {
        // Both events share the down time; the up event carries the current uptime, so the gesture
        // spans the whole wait.
        long down = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling 1000 between down and up is longer than Android's default long-press timeout, so
        // the long-press callback fires before the finger lifts.
        Host.idle(1000);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    @Test
    public void captureViewShowsThePicturesFourARowOpensOneAndDeletesOneOnLongPress() throws Exception {
        // Six files: five pictures by extension in either case (png, PNG, jpg, JPG) and notes.txt,
        // which the grid must leave out, so it shows 5 children.
        for (String n : new String[]{"01012024_100000.png", "02012024_100000.png", "photo.jpg", "SHOT.PNG", "scan.JPG", "notes.txt"}) {
            Pdfs.save(new File(LinyingConfig.PHOTOPATH, n), new byte[]{1});
        }
        SupportActivity support = support();
        Host.click(support.findViewById(R.id.captureview));
        PhotoActivity photos = Host.follow(support, PhotoActivity.class);
        RecyclerView grid = photos.findViewById(R.id.rv_list);
        SupportDocumentsTest.waitFor("the picture grid", () -> grid.getAdapter() != null);
        Host.idle();
        assertEquals(5, grid.getChildCount());
        // Four a row: children 0 to 3 share a top, and the fifth starts a new row below, lined up
        // with the first column.
        for (int i = 1; i < 4; i++) assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(i).getTop());
        assertTrue(grid.getChildAt(4).getTop() > grid.getChildAt(0).getTop());
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(4).getLeft());

        Host.click(grid.getChildAt(1));
        Intent view = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        longPress(grid.getChildAt(2));
        // A long press must ask before deleting, and cancelling leaves all 6 files in place.
        assertNull("a long press opens no viewer", shadowOf(photos).getNextStartedActivity());
        Dialog ask = Host.latestDialog();
        assertTrue(ask instanceof DialogDelFile && ask.isShowing());
        assertEquals(photos.getString(R.string.act_photo_del_tips),
                ((TextView) ask.findViewById(R.id.input_title)).getText().toString());
        Host.click(ask.findViewById(R.id.prompt_cal));
        assertEquals(6, captures().size());

        longPress(grid.getChildAt(2));
        // Confirming deletes one picture. Five files remain, notes.txt among them since the grid
        // never showed it, and the grid drops to 4 children.
        Host.click(Host.latestDialog().findViewById(R.id.prompt_ok));
        assertEquals(5, captures().size());
        assertTrue(captures().contains("notes.txt"));
        assertEquals(4, grid.getChildCount());
    }

    /** Saves pictures up to the given count, then shoots the capture view's grid: its height over one row's. */
    private static int shotRows(int pictures) throws Exception {
        for (int i = 0; i < pictures; i++) {
            // The leading digits differ per index, so every count gives distinct file names.
            Pdfs.save(new File(LinyingConfig.PHOTOPATH, "0" + i + "012024_100000.png"), new byte[]{1});
        }
        SupportActivity support = support();
        Host.click(support.findViewById(R.id.captureview));
        RecyclerView grid = Host.follow(support, PhotoActivity.class).findViewById(R.id.rv_list);
        SupportDocumentsTest.waitFor("the picture grid", () -> grid.getAdapter() != null);
        // A row is the grid's height divided by pageSizeList, and the shot's height divided by
        // that is the number of rows drawn. For a grid 800 high and a pageSizeList of 8, a row is
        // 100, and a shot 500 high counts 5.
        return ScreenShot.init().shotRecyclerView(grid).getHeight() / (grid.getHeight() / LinyingConfig.pageSizeList);
    }

    @Test
    public void listShotDrawsTheItemsOfTheFirstPageWhenFewerOrMore() throws Exception {
        // Five pictures, fewer than a page, draw 5 rows; ten, more than a page, are cut to
        // pageSizeList rows, the first page only.
        assertEquals(5, shotRows(5));
        assertEquals(LinyingConfig.pageSizeList, shotRows(10));
    }

    @Test
    public void helpButtonShowsTheHelpTilesAndTheDatabaseTilesPageLoadsTheHelpUrl() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Host.idle();
        // IndexActivity opens with a dialog; confirming it leads to MainActivity, whose help
        // button is the one under test.
        Host.click(Host.latestDialog().findViewById(R.id.prompt_ok));
        MainActivity main = Host.follow(index, MainActivity.class);
        Host.click(main.findViewById(R.id.help));
        Dialog help = Host.latestDialog();
        assertTrue(help instanceof DialogHelp && help.isShowing());
        // Labels are collected from the whole dialog window, so each of the four tiles' strings
        // can be looked up wherever it sits.
        List<String> labels = Host.texts(help.getWindow().getDecorView());
        for (int s : new int[]{R.string.model_update, R.string.data_base, R.string.tech_support, R.string.advanced_tools}) {
            assertTrue(labels + " has " + main.getString(s), labels.contains(main.getString(s)));
        }

        Intent database = new Intent().putExtra("url", "http://help.example/android.php?token=YOUR_TOKEN_HERE")
                .setClass(main, HelpActivity.class);
        // The page must load exactly the URL given in the "url" extra, with nothing added or
        // changed.
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, database).setup().get();
        assertEquals("http://help.example/android.php?token=YOUR_TOKEN_HERE",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void dieselMenuTilesOpenTheModulesOfTheirCategories() {
        KMDieselActivity menu = Robolectric.buildActivity(KMDieselActivity.class,
                new Intent().setClass(Host.app(), KMDieselActivity.class)).setup().get();
        Host.idle();
        List<String> labels = Host.texts(menu.findViewById(android.R.id.content));
        for (int s : new int[]{R.string.electronic, R.string.comm_engine, R.string.vehicle}) {
            assertTrue(labels + " has " + menu.getString(s), labels.contains(menu.getString(s)));
        }
        // The three category labels must show while the mechanical tile stays hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.mechanical).getVisibility());
        int[] tiles = {R.id.diesel, R.id.engine, R.id.vehicle, R.id.obd, R.id.aftertreatment};
        String[] categories = {"Electronic", "Engine", "Vehicle", "Obd", "AfterTreatment"};
        // Tiles and categories are paired by index, so both arrays must keep the same order; each
        // tile starts ModuleActivity with obvefen/Diagnosis/ plus its category.
        for (int i = 0; i < tiles.length; i++) {
            Host.click(menu.findViewById(tiles[i]));
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("obvefen/Diagnosis/" + categories[i], next.getStringExtra("path"));
        }
        Host.click(menu.findViewById(R.id.engine));
        // Following a real start checks that ModuleActivity can be created from that path, not
        // just that the intent is right.
        Host.follow(menu, ModuleActivity.class);
    }

    private static File chooserFolders() throws Exception {
        // Builds Data/in with a subfolder and two empty files, and an empty Data/out, so the
        // chooser tests have folders to enter and files to pick.
        File data = new File(LinyingConfig.BASE_PATH, "Data");
        new File(data, "in/sub").mkdirs();
        new File(data, "out").mkdirs();
        for (String f : new String[]{"in/b.txt", "in/a.bin", "in/sub/c.bin"}) new File(data, f).createNewFile();
        return data;
    }

    private static FileChooseActivity chooser(int filter, String path) {
        // The assertions show how filter_name decides the rows: with 16 they include files, with 1
        // only folders.
        FileChooseActivity c = Robolectric.buildActivity(FileChooseActivity.class,
                new Intent().putExtra("filter_name", filter).putExtra("path", path)).setup().get();
        Host.idle();
        return c;
    }

    private static List<String> rows(FileChooseActivity c) {
        return Host.texts(c.findViewById(R.id.rv_list));
    }

    private static void tap(FileChooseActivity c, String name) {
        RecyclerView list = c.findViewById(R.id.rv_list);
        // A row is found by the index of its text, which holds only while each row holds one text,
        // so that text indices match child indices.
        Host.click(list.getChildAt(rows(c).indexOf(name)));
    }

    @Test
    public void chooserStartsInTheFolderOfEveryPathFormAndPicksFoldersOnlyWhenAskedForOne() throws Exception {
        String in = new File(chooserFolders(), "in").getPath();
        String[] forms = {
                in.substring(1),        // DialogFileInput takes the leading "/" off
                in,                     // DialogFileOutput's first call keeps it
                in + "/a.bin",          // a file: its folder
                in + "/gone/deeper",    // missing: the nearest folder that exists
        };
        for (String path : forms) {
            FileChooseActivity c = chooser(16, path);
            // Every path form must resolve to the in folder. The title shows its path, and the
            // rows list ".." first, then folders with a trailing slash, then files sorted by name.
            assertEquals(path, in, ((TextView) c.findViewById(R.id.title_name)).getText().toString());
            assertEquals(path, Arrays.asList("..", "sub/", "a.bin", "b.txt"), rows(c));
        }
        FileChooseActivity folders = chooser(1, in.substring(1));
        assertEquals(Arrays.asList("..", "sub/"), rows(folders));
        // In folder mode, commit returns the current folder as return_string, with RESULT_OK.
        Host.click(folders.findViewById(R.id.comit));
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        assertEquals(in, shadowOf(folders).getResultIntent().getStringExtra("return_string"));
    }

    @Test
    public void chooserEntersAndLeavesFoldersAndReturnsTheTappedFileOrNothingOnBack() throws Exception {
        File data = chooserFolders();
        FileChooseActivity c = chooser(16, data.getPath());
        assertEquals(Arrays.asList("..", "in/", "out/"), rows(c));
        tap(c, "in/");
        // Tapping ".." goes back up to Data; entering in and then sub shows only c.bin.
        tap(c, "..");
        assertEquals(Arrays.asList("..", "in/", "out/"), rows(c));
        tap(c, "in/");
        tap(c, "sub/");
        assertEquals(Arrays.asList("..", "c.bin"), rows(c));
        tap(c, "c.bin");
        // Tapping a file finishes the chooser at once and returns the file's full path.
        assertTrue(c.isFinishing());
        assertEquals(new File(data, "in/sub/c.bin").getPath(), shadowOf(c).getResultIntent().getStringExtra("return_string"));

        FileChooseActivity left = chooser(16, data.getPath());
        // Back cancels, with RESULT_CANCELED and no result intent.
        Host.click(left.findViewById(R.id.back));
        assertTrue(left.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        assertNull(shadowOf(left).getResultIntent());
    }
}

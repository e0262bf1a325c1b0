/*
 * Drives a diagnosis session from start to end under Robolectric. Each test installs the engine
 * module on a fresh device, opens DataesShowActivity on it, and steps through its list screens by
 * clicking rows and dialog buttons, then asserts on the texts the engine puts up. The engine
 * answers from its own thread, so every wait goes through until, which idles the main looper and
 * polls a condition for up to 15 seconds. screen waits for the row count, the laid-out rows, the
 * engine's waiting byte and the expected texts, so a test clicks only once the engine is ready for
 * the next command. Most tests end with leave, which backs out level by level until the activity
 * finishes and the engine has closed its session.
 */
package com.obvefen.app.diagnosis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.obvefen.app.Host;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.DataesShowActivity;
import com.obvefen.app.activity.FileChooseActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.adapter.MainDataAdapter;
import com.obvefen.app.entity.DataLength;
import com.obvefen.app.entity.DeviceStatus;
import com.obvefen.app.entity.MainData;
import com.obvefen.app.entity.Model;
import com.obvefen.app.modules.ModuleFixtures;
import com.obvefen.app.utils.ContinueShowOnes;
import com.obvefen.app.utils.TextWatcherAdapter;
import com.obvefen.app.weight.*;
import com.obvefen.gui.ComJni;
import com.obvefen.gui.ConnDevices;
import com.obvefen.gui.DiagService;
import com.obvefen.gui.UsbCom;
import com.obvefen.stub.vci.StandInVci;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The jobs of a diagnosis session, each from the module's start, with the stand-in engine and VCI; below
 * them the host's part of a session and the steps the tests take on its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisJobsTest {
    /**
     * Shared by all tests as a static; liveStream raises pin 16 and then sets it back to 1245,
     * because other tests expect the battery row to read 12.45.
     */
    static final StandInVci vci = new StandInVci();
    /**
     * The top menu's rows in row order; the clickRow indices in the tests follow it, e.g.
     * clickRow(5) opens the stream item list and clickRow(7) the special functions.
     */
    static final String[] TOP = {"读取故障码", "清除故障码", "故障码详情", "读取版本信息", "控制单元信息", "读取数据流", "动作测试", "特殊功能"};
    /**
     * The module's version folder returned by freshDevice, rebuilt before each test.
     */
    File module;
    /**
     * The session screen under test, set by start or open and read by every helper that touches
     * rvList.
     */
    DataesShowActivity a;

    @Before
    public void setUp() throws Exception {
        module = freshDevice();
    }

    /**
     * Returns only once the top menu is laid out and the engine is waiting for a command.
     */
    private void start() {
        a = open(module);
        screen(8, TOP);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Waits for a showing DialogInfo and reads its input_title field, which holds the engine's
     * message text.
     */
    private String message() {
        return text(dialog(DialogInfo.class).findViewById(R.id.input_title));
    }

    private void ok() {
        tap(dialog(DialogInfo.class), R.id.prompt_sub);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this is used
     * only after screen has waited for all rows.
     */
    private <T extends View> T row(int pos, int id) {
        return a.rvList.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private void backToTop() {
        a.onBackPressed();
        screen(8, TOP);
    }

    /**
     * The 100 ms idle lets earlier clicks settle; the assert fails when no click listener ran,
     * since performClick returns false then.
     */
    private void click(int id) {
        Host.idle(100);
        assertTrue(a.findViewById(id).performClick());
    }

    @Test
    public void openShowsLoadingThenTheEnginesTopMenu() {
        a = open(module);
        // The loading box is the first dialog shown since the fresh device was set up.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof ContinueShowOnes);
        assertEquals("正在加载诊断...", text(loading.findViewById(R.id.input_context)));
        screen(8, TOP);
        // The box can still be showing once the menu is up, so its closing is awaited on its own.
        until("loading box closed", () -> !loading.isShowing());
        assertEquals("DEMO", text(a.findViewById(R.id.title_name)));
        leave();
    }

    @Test
    public void menusPageGoUpALevelAndBackAtTheTopEndsTheSession() {
        start();
        // next pages the menu; the second page holds the two remaining rows.
        click(R.id.next);
        screen(2, "标定", "其他功能");
        click(R.id.prev);
        screen(8, TOP);
        click(R.id.next);
        screen(2, "其他功能");
        clickRow(1);
        screen(8, "提示信息", "图片提示", "输入VIN", "刷写程序");
        backToTop();
        // At the top level, back does not go up a level; the engine ends the session and the
        // activity finishes.
        a.onBackPressed();
        until("screen closed", a::isFinishing);
    }

    @Test
    public void dtcsShowCodeDescriptionAndStateAndTheGridLooksUpItsRow() {
        start();
        clickRow(0);
        screen(3, "P0101", "空气流量计电路范围/性能", "当前", "P0300", "历史", "P0562");
        backToTop();
        clickRow(2);
        // The code details screen is a 12-cell grid with 4 columns.
        screen(12, "故障码", "车速", "P0300", "2100 rpm", "64 km/h");
        assertEquals(4, ((GridLayoutManager) a.rvList.getLayoutManager()).getSpanCount());
        // Cell 6 holds a code; clicking it opens a help page whose URL carries that code as the
        // content parameter.
        clickRow(6);
        WebView page = dialog(DialogWebView.class).findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("content=P0101&"));
        leave();
    }

    @Test
    public void clearDtcsAsksThenReportsAndTheListIsEmpty() {
        start();
        clickRow(1);
        assertEquals("确定要清除故障码吗?请关闭发动机,打开点火开关。", message());
        Dialog ask = dialog(DialogInfo.class);
        // The confirm question shows both cancel and confirm buttons.
        assertTrue(shown(ask, R.id.prompt_cal) && shown(ask, R.id.prompt_sub));
        ok();
        until("result box", () -> "故障码已清除".equals(message()));
        // The result box only informs, so its cancel button is hidden.
        assertFalse(shown(dialog(DialogInfo.class), R.id.prompt_cal));
        ok();
        screen(8, TOP);
        // After clearing, reading the codes gives the no-codes box instead of a list.
        clickRow(0);
        until("none box", () -> "系统无故障码".equals(message()));
        ok();
        leave();
    }

    @Test
    public void versionRowsAndTheVersionPopup() {
        start();
        clickRow(3);
        screen(4, "ECU零件号", "0281 020 123", "软件版本", "V1.02", "标定号", "C9-2023-07");
        backToTop();
        clickRow(4);
        Dialog pop = dialog(DialogVersion.class);
        // Idles so the popup's list lays out before its texts are read.
        Host.idle();
        assertTrue(Host.texts(pop.findViewById(R.id.rec_dia_versions_list)).containsAll(
                List.of("车辆识别号", "LSVAA4186E2123456", "发动机型号", "排放标准", "国六")));
        assertTrue(shown(pop, R.id.prompt_ok) && shown(pop, R.id.prompt_cal));
        // Cancel closes the popup and returns to the top menu.
        tap(pop, R.id.prompt_cal);
        screen(8, TOP);
        leave();
    }

    /** The stream item list: search, then a group of chosen items saved, loaded and deleted. */
    @Test
    public void streamItemsSearchAndGroups() {
        start();
        clickRow(5);
        screen(8, "蓄电池电压", "进气压力", "V", "kPa");
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_item).getVisibility());
        EditText search = a.findViewById(R.id.search_input);
        // The filter keeps rows whose name contains the text; three temperature rows remain, each
        // read as a name and unit pair.
        search.setText("温度");
        until("filtered", () -> texts().equals(List.of("冷却液温度", "°C", "燃油温度", "°C", "排气温度", "°C")));
        search.setText("");
        screen(8, "蓄电池电压");
        // After the filter is cleared, row 0 is battery voltage and row 2 intake pressure; both
        // are marked for the new group.
        clickRow(0);
        clickRow(2);
        click(R.id.search_create_group);
        DialogInput2 name = (DialogInput2) dialog(DialogInput2.class);
        ((EditText) name.findViewById(R.id.input_title)).setText("g1");
        tap(name, R.id.prompt_sub);
        // The group file lands under the command's folder: open passes "0x1234", which gives
        // folder 1234.
        File group = new File(LinyingConfig.BASE_PATH, "config/ctspacket/1234/g1.xml");
        assertTrue(group.isFile());
        until("group rows", () -> texts().equals(List.of("蓄电池电压", "V", "进气压力", "kPa")));
        // The group picker is opened with a raw ACTION_DOWN touch event rather than performClick.
        a.findViewById(R.id.search_groups).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog groups = dialog(DialogListSelect.class);
        Host.idle();
        RecyclerView list = groups.findViewById(R.id.rv_list);
        assertEquals(List.of("默认全选", "g1"), Host.texts(list));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.data1).performClick();
        // 16 texts are all 8 items, each as a name and unit pair.
        until("all rows", () -> texts().size() == 16);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.data1).performClick();
        until("group rows again", () -> texts().equals(List.of("蓄电池电压", "V", "进气压力", "kPa")));
        // data2 on a group's row asks to delete it, and confirming removes g1.xml.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.data2).performClick();
        tap(dialog(DialogDelFile.class), R.id.prompt_ok);
        assertFalse(group.exists());
        leave();
    }

    /**
     * Connects the VCI before entering the item list so that the values come from it, selects the
     * given rows and starts the stream; with no rows given, the stream covers all 8 items of the
     * page, as the graph and recording tests check.
     */
    private void stream(int... rows) {
        start();
        connectVci();
        clickRow(5);
        screen(8, "蓄电池电压");
        for (int r : rows) clickRow(r);
        click(R.id.cdsSelect_bt);
    }

    @Test
    public void liveStreamOfTheChosenItemsFollowsTheVci() {
        stream(0, 1);
        // Pin 16 at 1245 reads as 12.45 V, and 1388 below reads as 13.88: the pin value divided by
        // 100, shown with two decimals.
        until("values", () -> texts().equals(List.of("蓄电池电压", "12.45", "V", "传感器供电电压", "2.50", "V")));
        vci.setPinVoltage(16, 1388);
        until("new value", () -> texts().contains("13.88"));
        vci.setPinVoltage(16, 1245);
        // Back stops the stream and returns to the item list.
        a.onBackPressed();
        screen(8, "蓄电池电压");
        leave();
    }

    @Test
    public void graphOfThePageItemsPausesAndCloses() {
        stream();
        until("stream", () -> texts().contains("12.45"));
        // While streaming, the same button opens the graph.
        click(R.id.cdsSelect_bt);
        DialogLineChart chart = (DialogLineChart) dialog(DialogLineChart.class);
        LineChart view = chart.findViewById(R.id.chart1);
        // One data set per item, 8 in all; at least two points are needed before a paused count
        // can be compared.
        until("points", () -> view.getData().getDataSets().size() == 8 && view.getData().getDataSetByIndex(0).getEntryCount() >= 2);
        assertEquals("蓄电池电压(V)", view.getData().getDataSetByIndex(0).getLabel());
        TextView pause = chart.findViewById(R.id.bt_stop);
        // Pausing relabels the button to 继续.
        tap(chart, R.id.bt_stop);
        assertEquals("继续", text(pause));
        int n = view.getData().getDataSetByIndex(0).getEntryCount();
        // Waits a full second of real time; the entry count must stay the same, so refreshes do
        // not add points while paused.
        long end = System.currentTimeMillis() + 1000;
        until("refreshes while paused", () -> System.currentTimeMillis() > end);
        assertEquals(n, view.getData().getDataSetByIndex(0).getEntryCount());
        tap(chart, R.id.bt_close);
        assertFalse(chart.isShowing());
        leave();
    }

    @Test
    public void recordingTheStreamWritesATitleRowAndOneRowPerRefresh() throws Exception {
        stream();
        until("stream", () -> texts().contains("12.45"));
        // The first press asks for confirmation and starts recording; the second press stops it.
        click(R.id.buttom_three);
        tap(dialog(DialogOpenSettingPage.class), R.id.prompt_ok);
        // The device is fresh, so the save folder holds exactly the new recording.
        File[] files = new File(LinyingConfig.BASE_PATH, "save").listFiles();
        assertEquals(1, files.length);
        // Waits until the file has more than 200 bytes, so data rows follow the title rows.
        until("rows written", () -> files[0].length() > 200);
        click(R.id.buttom_three);
        // The recording is written in GBK.
        List<String> lines = Files.readAllLines(files[0].toPath(), Charset.forName("GBK"));
        // lines.get(1) holds the item names in page order, each followed by a comma.
        assertEquals("蓄电池电压,传感器供电电压,进气压力,冷却液温度,油门踏板位置,轨压,机油压力,燃油温度,", lines.get(1));
        assertTrue(lines.size() >= 4);
        // Every data row starts with the first four values fixed by the VCI, in the same order as
        // the names.
        for (String row : lines.subList(2, lines.size())) assertTrue(row, row.startsWith("12.45,2.50,50.0,80,"));
        leave();
    }

    @Test
    public void actuatorTestShowsRowsPromptButtonsAndAPressReachesTheEngine() {
        start();
        connectVci();
        // a screen callback that throws is printed (by ComJni or the engine) and the session goes on
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(printed, true));
        try {
            // Enters twice, so the second round checks that leaving through exit leaves the
            // actuator test usable again.
            for (int time = 0; time < 2; time++) {
                clickRow(6);
                until("act rows", () -> texts().containsAll(List.of("蓄电池电压", "12.45", "风扇控制电压", "风扇状态")));
                assertTrue(text(a.findViewById(R.id.text_value)).startsWith("请确认车辆处于驻车状态"));
                Button on = a.findViewById(R.id.button1);
                until("buttons", () -> on.getVisibility() == View.VISIBLE && "开启".equals(text(on)));
                assertEquals("退出", text(a.findViewById(R.id.button3)));
                on.performClick();
                // The press's result shows as the state row's value, after its label in the text
                // list.
                until("state row", () -> texts().contains("开启") && texts().indexOf("开启") > texts().indexOf("风扇状态"));
                Button exit = a.findViewById(R.id.button3);
                until("buttons again", () -> exit.getVisibility() == View.VISIBLE && exit.isEnabled());
                exit.performClick();
                screen(8, TOP);
            }
        } finally {
            System.setErr(stderr);
        }
        // Neither round may print a DataesCallBack trace to stderr.
        assertFalse(printed.toString(), printed.toString().contains("DataesCallBack"));
        leave();
    }

    @Test
    public void aModuleThatOpensOnItsActuatorTestTakesItsButtons() throws Exception {
        // Keeps only the act lines of the engine's data file, each retagged as main: substring(3)
        // drops "act" and keeps the tab, so "act\tX" becomes "main\tX", and the module opens on
        // its actuator screen.
        File data = new File(module, "diag/diag-lib.txt");
        List<String> act = new ArrayList<>();
        for (String line : Files.readAllLines(data.toPath())) if (line.startsWith("act\t")) act.add("main" + line.substring(3));
        Files.write(data.toPath(), act);
        a = open(module);
        Button on = a.findViewById(R.id.button1);
        // No screen() call here, since this screen is not the 8-row menu that screen expects.
        until("buttons", () -> on.getVisibility() == View.VISIBLE && "开启".equals(text(on)) && texts().contains("风扇状态"));
        on.performClick();
        until("state row", () -> texts().contains("开启"));
        leave();
    }

    @Test
    public void specialFunctionExecutesTheChosenOptions() {
        start();
        clickRow(7);
        screen(2, "怠速调整", "喷油器学习");
        // Row 0's spinner starts at +50 rpm; index 2 is -50 rpm, which the done message echoes.
        Spinner idle = row(0, R.id.data2);
        assertEquals("+50 rpm", idle.getSelectedItem());
        idle.setSelection(2);
        Host.idle();
        // comit sends the choices of all rows at once.
        click(R.id.comit);
        until("done", () -> message().equals("执行完成\n怠速调整: -50 rpm\n喷油器学习: 开启"));
        ok();
        screen(2, "怠速调整");
        backToTop();
        leave();
    }

    @Test
    public void calibrationSendsTheControlsValues() {
        start();
        click(R.id.next);
        screen(2, "标定");
        clickRow(0);
        screen(6, "车型配置", "标准型", "有", "无", "变速箱", "km/h", "周长", "mm", "文件");
        // The radio row starts on its left choice; the right choice and spinner index 2 each show
        // as 2 in the result.
        assertTrue(((RadioButton) row(1, R.id.left)).isChecked());
        ((RadioButton) row(1, R.id.right)).setChecked(true);
        ((Spinner) row(2, R.id.data2)).setSelection(2);
        EditText speed = row(3, R.id.data2);
        assertEquals("90", text(speed));
        // The field gets focus before its text changes, as a user edit would.
        speed.requestFocus();
        speed.setText("100");
        Host.idle();
        click(R.id.comit);
        until("done", () -> message().equals(
                "标定完成\n车型配置: 标准型\n空调: 2\n变速箱: 2\n最高车速: 100\n轮胎周长: 3200\n配置文件: default.cfg"));
        ok();
        // After the result box, the screen shows the new speed 100.
        screen(6, "100");
        backToTop();
        leave();
    }

    @Test
    public void aRadioRowBoundToAnotherItemLeavesTheChoiceOfTheItemItShowedBefore() {
        List<MainData<Model, Model, Model>> items = new ArrayList<>();
        for (String choice : new String[]{"1", "2"}) {
            Model.RadioModel radio = new Model.RadioModel();
            radio.setData(new String[]{"有", "无"});
            radio.setSelect(new SpannableString(choice));
            MainData<Model, Model, Model> item = new MainData<>();
            item.setName1(new Model.TextModel());
            item.setName2(radio);
            item.setDataLength(DataLength.TEXT_RADIO2);
            items.add(item);
        }
        RecyclerView list = new RecyclerView(Host.app());
        list.setLayoutManager(new LinearLayoutManager(Host.app()));
        RecyclerView.Adapter adapter = new MainDataAdapter(Host.app(), R.layout.item_data_layout, items, 40);
        // The view type is the ordinal of the row's DataLength.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, DataLength.TEXT_RADIO2.ordinal());
        // One holder is bound to item 0 (choice "1"), then rebound to item 1 (choice "2"): the
        // right button ends up checked, and item 0's stored choice must still be "1" after the
        // rebind.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertTrue(((RadioButton) row.itemView.findViewById(R.id.right)).isChecked());
        assertEquals("1", items.get(0).getName2().getSelect().toString());
    }

    /**
     * Reaches the other-functions menu from page two of the top menu and clicks the given row.
     */
    private void more(int row) {
        start();
        click(R.id.next);
        screen(2, "其他功能");
        clickRow(1);
        screen(8, "提示信息", "刷写程序");
        clickRow(row);
    }

    @Test
    public void messagePictureAndInputBoxes() {
        more(0);
        assertEquals("请打开点火开关,不要启动发动机。", message());
        ok();
        screen(8, "提示信息");
        clickRow(1);
        Dialog pic = dialog(DialogImageInfo.class);
        assertEquals("诊断座位于仪表台左下方", text(pic.findViewById(R.id.dia_image_tips)));
        assertNotNull(((ImageView) pic.findViewById(R.id.dia_image_url)).getDrawable());
        tap(pic, R.id.prompt_sub);
        screen(8, "提示信息");
        clickRow(2);
        Dialog box = dialog(DialogInput.class);
        assertEquals("请输入17位车辆识别号", text(box.findViewById(R.id.bottom_data)));
        // Confirming with an empty input is refused and the box stays open.
        tap(box, R.id.prompt_sub);
        assertTrue(box.isShowing());
        ((EditText) box.findViewById(R.id.input_title)).setText("LSVAA4186E2123456");
        // The counter shows the input's length, 17 for a VIN.
        assertEquals("17位", text(box.findViewById(R.id.number_count)));
        tap(box, R.id.prompt_sub);
        until("echo", () -> message().equals("车辆识别号: LSVAA4186E2123456"));
        ok();
        leave();
    }

    /**
     * Kept between chooser() and chosen() so that the result goes back to the same request.
     */
    private Intent request;
    private ActivityController<FileChooseActivity> chooser;

    private FileChooseActivity chooser() {
        // Robolectric does not launch started activities, so the chooser is built from the intent
        // the screen just started.
        request = shadowOf(a).getNextStartedActivity();
        chooser = Robolectric.buildActivity(FileChooseActivity.class, request).setup();
        Host.idle();
        return chooser.get();
    }

    /** The chooser has finished: Android destroys it and hands its result back. */
    private void chosen() {
        Intent result = shadowOf(chooser.get()).getResultIntent();
        assertTrue(chooser.get().isFinishing());
        chooser.pause().stop().destroy();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void fileOpenAndSaveThroughTheFileChooser() throws Exception {
        File fw = new File(LinyingConfig.BASE_PATH, "update/fw.bin");
        fw.getParentFile().mkdirs();
        Files.write(fw.toPath(), new byte[]{1, 2, 3});
        more(3);
        Dialog open = dialog(DialogFileInput.class);
        tap(open, R.id.select_input_path);
        RecyclerView files = chooser().findViewById(R.id.rv_list);
        assertTrue(Host.texts(files).contains("fw.bin"));
        files.findViewHolderForAdapterPosition(Host.texts(files).indexOf("fw.bin")).itemView.performClick();
        chosen();
        assertEquals(fw.getAbsolutePath(), text(open.findViewById(R.id.input_path)));
        tap(open, R.id.prompt_sub);
        // Size 3 and checksum 6 (1 + 2 + 3), shown as eight hex digits.
        until("opened", () -> message().equals("文件大小/校验和: 3 / 00000006\n" + fw.getAbsolutePath()));
        ok();
        screen(8, "保存诊断报告");
        clickRow(4);
        Dialog save = dialog(DialogFileOutput.class);
        tap(save, R.id.select_output_path);
        // comit in the chooser picks its current folder, which then shows in output_path_folder.
        chooser().findViewById(R.id.comit).performClick();
        chosen();
        ((EditText) save.findViewById(R.id.output_path)).setText("report.txt");
        tap(save, R.id.prompt_sub);
        File report = new File(text(save.findViewById(R.id.output_path_folder)), "report.txt");
        until("saved", () -> message().equals("报告已保存: " + report.getAbsolutePath()));
        // The report is read back in the app's file encoding.
        List<String> lines = Files.readAllLines(report.toPath(), Charset.forName(LinyingConfig.FILE_ECODING));
        assertEquals(List.of("诊断报告", "ECU零件号\t0281 020 123"), lines.subList(0, 2));
        ok();
        leave();
    }

    @Test
    public void reflashDataByTypeAndByKeywordFromTheServerAndReflashProgress() throws Exception {
        // Deleted so that the first downloads have nothing local to find.
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "reflashData/C9.290HP.bin");
        local.delete();
        List<String> said = new ArrayList<>();
        more(5);
        ((TextView) ShadowDialog.getShownDialogs().get(0).findViewById(R.id.input_title)).addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                said.add(s.toString());
            }
        });
        until("not on the server", () -> said.contains("下载失败"));
        // The failure reason shows in a DialogActive.
        assertEquals("下载链接不存在", text(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogActive).findFirst().get().findViewById(R.id.input_title)));
        ok();
        screen(8, "提示信息");
        said.clear();
        clickRow(5);
        until("still not on the server", () -> said.contains("下载失败"));
        // A second failed download still leaves exactly one DialogActive showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogActive && d.isShowing()).count());
        ok();
        screen(8, "提示信息");
        // Once the file exists on the server under reflash/1, the same row downloads it into
        // reflashData.
        File served = new File(Host.serverData(), "reflash/1/C9.290HP.bin");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), "flash data".getBytes());
        clickRow(5);
        until("downloaded", () -> said.containsAll(List.of("正在下载刷写数据...", "下载成功", "下载完成: " + local.getAbsolutePath())));
        assertEquals("flash data", new String(Files.readAllBytes(local.toPath())));
        ok();
        screen(8, "提示信息");
        local.delete();
        // The keyword row lists the matching files on the server to choose from.
        clickRow(6);
        Dialog pick = dialog(DialogListSelectConfirm.class);
        Host.idle();
        RecyclerView list = pick.findViewById(R.id.rv_list);
        assertEquals(List.of("C9.290HP.bin"), Host.texts(list));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888))); // with its dividers
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        tap(pick, R.id.prompt_sub);
        until("keyword download", () -> message().equals("下载完成: " + local.getAbsolutePath()));
        assertEquals("flash data", new String(Files.readAllBytes(local.toPath())));
        ok();
        screen(8, "提示信息");
        connectVci();
        // the box's serial, read as ConnDevices.setVersion does (over USB the blank connect frame stops that step)
        ConnDevices.instance(a).runIOTaskQuene(() -> ConnDevices.instance(a).setVersion());
        until("serial", () -> ConnDevices.instance(a).getNowSerialNo().equals(vci.getSerial()));
        clickRow(7);
        Dialog progress = dialog(DialogProgress.class);
        // Gives the progress box window focus, as a shown window would get.
        progress.onWindowFocusChanged(true);
        // A two-digit percentage, 10 to 99.
        until("progress", () -> text(progress.findViewById(R.id.tv_des)).matches("正在刷写 [1-9][0-9]%"));
        // The byte count is the size of the installed libdiag-lib.so, which the result file also
        // names.
        long size = new File(module, "diag/armeabi-v7a/libdiag-lib.so").length();
        until("done", () -> message().startsWith("刷写完成,字节数/校验和: " + size + " / "));
        // the result file is handed to the app, which uploads it for the box's serial
        assertTrue(message().endsWith("结果文件上传: 127"));
        File uploaded = new File(Host.serverData(), "uploads/results/" + vci.getSerial() + "/C9.290HP.txt");
        // The uploaded result file starts with the flashed path and its size, separated by tabs.
        assertTrue(new String(Files.readAllBytes(uploaded.toPath())).startsWith("diag/armeabi-v7a/libdiag-lib.so\t" + size + "\t"));
        ok();
        leave();
    }

    @Test
    public void titleBarScreenshotHelpAndHome() {
        start();
        click(R.id.screen_shot);
        until("screenshot", () -> {
            // Exactly one PNG is expected in PHOTOPATH after the click.
            File[] shots = new File(LinyingConfig.PHOTOPATH).listFiles();
            return shots != null && shots.length == 1 && shots[0].getName().endsWith(".png");
        });
        click(R.id.help);
        assertTrue(dialog(DialogHelp.class).isShowing());
        Host.latestDialog().dismiss();
        click(R.id.screen_home);
        // Home leads to MainActivity and finishes this screen, so leave is not needed.
        Host.follow(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }


    /**
     * A fresh device and a new app process (the link singletons keep an earlier test's Application),
     * the stand-in engine installed as a module under BASE_PATH/Diagnosis, and DiagService's binder
     * handed out for its intent (Robolectric binds none). Returns the module's version folder.
     */
    private static File freshDevice() throws Exception {
        // Nulls every static field of these link classes whose type is the class itself, so the
        // next instance() call builds a new one for this test's Application.
        for (Class<?> c : new Class<?>[]{ConnDevices.class, UsbCom.class, Class.forName("com.obvefen.gui.BluetoothCom")}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Host.freshDevice();
        Host.grantPermissions();
        ModuleFixtures.sameStorage();
        File module = new File(LinyingConfig.BASE_PATH, "Diagnosis/Engine/DEMO/V1.00");
        File lib = new File(module, "diag/armeabi-v7a/libdiag-lib.so");
        lib.getParentFile().mkdirs();
        // Copies the engine library from the first java.library.path entry and its data file from
        // stubs/native.
        Files.copy(Paths.get(System.getProperty("java.library.path").split(File.pathSeparator)[0], "libdiag-lib.so"), lib.toPath());
        Files.copy(Paths.get("stubs/native/diag-lib.txt"), new File(module, "diag/diag-lib.txt").toPath());
        new File(module, "bmp").mkdirs();
        Files.write(new File(module, "bmp/obd.bmp").toPath(), ModuleFixtures.png(0x3366CC));
        // The binder of a directly created service is registered for the bind intent, so the
        // activity's bindService receives it.
        DiagService svc = Robolectric.buildService(DiagService.class).create().get();
        Intent bind = new Intent(Host.app(), DiagService.class);
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(Host.app(), DiagService.class), svc.onBind(bind));
        return module;
    }

    /** Opens the module's session as ModuleItemsActivity does (BaseActivity.jump2DataesShowActivity). */
    private static DataesShowActivity open(File module) {
        Bundle bundle = new Bundle();
        // The command value later names the group folder: "0x1234" gives 1234.
        bundle.putString("command", "0x1234");
        bundle.putString("selectName", "DEMO");
        bundle.putString("filePath", module.getAbsolutePath());
        Intent intent = new Intent();
        intent.putExtra("ble", bundle);
        intent.putExtra("loadso", true);
        LinyingApplication.instance().startDataesShowActivity(intent);
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        // The application only starts the activity; its started intent is built into a live one,
        // and setup runs it through create, start and resume.
        return Robolectric.buildActivity(DataesShowActivity.class, started).setup().get();
    }

    /** Plugs the VCI in; the app connects it as for a plugged-in box (IndexActivity's broadcast). */
    private void connectVci() {
        Host.attachUsb(vci);
        a.sendBroadcast(new Intent(LinyingApplication.ACTION_USB_DEVICE_ATTACHED));
        // Returns once the link reports a USB connection.
        until("VCI connected", () -> ConnDevices.instance(a).getDeviceStatus() == DeviceStatus.UsbConn);
    }

    /** Runs the main looper until cond holds (the engine runs on its own thread, in real time). */
    private static void until(String what, BooleanSupplier cond) {
        // Idles 50 ms first so that pending posts run before the condition is polled.
        Host.idle(50);
        Host.await(what, 15000, cond);
    }

    /** A GUI buffer byte as the engine sees it. */
    private static int gui(int off) {
        try {
            Method m = ComJni.class.getDeclaredMethod("getGUIData", int.class, int.class);
            m.setAccessible(true);
            // Reads one byte through ComJni's private getGUIData(offset, length); & 0xff gives 0
            // to 255, so 0xFE compares as 254 and not as -2.
            return ((byte[]) m.invoke(ComJni.instance(), off, 1))[0] & 0xff;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The engine waits for a list command (it put 0xFE into GUI[6] before its Show). */
    private static boolean waiting() {
        return gui(6) == 0xFE;
    }

    private List<String> texts() {
        return Host.texts(a.rvList);
    }

    /** Waits for a list screen of n rows whose texts include the given ones, with the engine waiting. */
    private void screen(int n, String... shown) {
        // The adapter can hold the rows before they are laid out, so the child count must also
        // reach n before clickRow can find their holders.
        until("screen of " + n + " rows with " + String.join(",", shown), () ->
                a.rvList.getAdapter().getItemCount() == n && a.rvList.getChildCount() == n && waiting() && texts().containsAll(List.of(shown)));
    }

    private void clickRow(int pos) {
        a.rvList.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private static Dialog dialog(Class<? extends Dialog> type) {
        // Only the latest dialog counts, so an older dialog of the same type that is still showing
        // does not end the wait.
        until(type.getSimpleName() + " shown", () -> type.isInstance(Host.latestDialog()) && Host.latestDialog().isShowing());
        return Host.latestDialog();
    }

    private static void tap(Dialog d, int id) {
        Host.idle(100);
        d.findViewById(id).performClick();
    }

    private static boolean shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Back, level by level, until the engine has ended the session and the screen closes. */
    private void leave() {
        // At most six backs; after each, waits up to 3 s of real time for the engine to wait again
        // or the screen to finish, parking 20 ms per turn so the engine thread can run.
        for (int i = 0; i < 6 && !a.isFinishing(); i++) {
            Host.idle(300);
            a.onBackPressed();
            long end = System.currentTimeMillis() + 3000;
            while (!a.isFinishing() && !waiting() && System.currentTimeMillis() < end) {
                Host.idle(50);
                LockSupport.parkNanos(20_000_000);
            }
        }
        until("session ended", a::isFinishing);
    }
}

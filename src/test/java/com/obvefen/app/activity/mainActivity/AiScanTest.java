package com.obvefen.app.activity.mainActivity;

import static com.obvefen.app.activity.mainActivity.VciFixture.await;
import static com.obvefen.app.activity.mainActivity.VciFixture.showing;
import static com.obvefen.app.activity.mainActivity.VciFixture.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.DataesShowActivity;
import com.obvefen.app.weight.DialogScreenShoot;
import com.obvefen.stub.vci.StandInVci;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** AI diagnosis: the main screen's scan panel, entered as the AI tile does once the activation check has passed. */
@RunWith(RobolectricTestRunner.class)
public class AiScanTest {

    @Before
    public void setUp() {
        VciFixture.freshProcess();
    }

    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.addAll(Host.texts(list.getChildAt(i)));
        }
        return out;
    }

    private static int frames(StandInVci vci, int command) {
        int n = 0;
        for (byte[] f : vci.getReceivedFrames()) {
            if (f.length > 4 && (f[4] & 0xFF) == command) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void scanListsTheSystemsOpensTheNewestInstalledVersionRescansAndGoesBack() {
        StandInVci vci = new StandInVci();
        vci.addSystem(0x02, 0x00000002);
        vci.setScanMillis(300);
        File engine = new File(LinyingConfig.BASE_PATH + "Diagnosis/Engine/Engine");
        new File(engine, "V1.00").mkdirs();
        new File(engine, "V1.02").mkdirs();
        MainActivity main = VciFixture.mainWithBox(vci);

        main.switchToAi();
        View panel = main.findViewById(R.id.ai_scan);
        RecyclerView list = panel.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.autoscan).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.content).getVisibility());
        await("scan result", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("发动机:Engine", "后处理:AfterTreatment"), rows(list));
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.autoscan).getVisibility());

        Host.click(list.getChildAt(0));
        Intent session = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(DataesShowActivity.class.getName(), session.getComponent().getClassName());
        Bundle ble = session.getBundleExtra("ble");
        assertEquals("0x0001", ble.getString("command"));
        assertEquals(new File(engine, "V1.02").getAbsolutePath(), ble.getString("filePath"));

        // the rescan button (state 4) once the activation check has passed
        main.isScanComplete = false;
        AiUiMgr.getInstance().startAnime();
        AiScanMgr.getInstance(main, null).reScan();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.autoscan).getVisibility());
        await("rescan result", () -> main.isScanComplete && list.getChildCount() == 2);
        assertEquals(1, frames(vci, 0x72));

        Host.click(main.findViewById(R.id.back));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.content).getVisibility());
        await("D1 sent", () -> frames(vci, 0xD1) == 1);

        main.switchToAi();
        await("scan result again", () -> list.getChildCount() == 2);
        Host.click(list.getChildAt(1));
        assertTrue(text(showing(DialogScreenShoot.class)).startsWith("请在左下角 帮助 功能升级中 升级模块"));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void aScanTheBoxReportsAsFailedShowsNoSystemFound() {
        StandInVci vci = new StandInVci();
        vci.clearSystems();
        MainActivity main = VciFixture.mainWithBox(vci);

        main.switchToAi();
        await("failure notice", () -> showing(DialogScreenShoot.class) != null);
        assertEquals(main.getString(R.string.weishibiedaochexingxitong), text(showing(DialogScreenShoot.class)));
        assertTrue(main.isScanComplete);
    }

    @Test
    public void scanReplyGroupsBecomeRowsByTypeAndTaskTable() {
        StandInVci vci = new StandInVci();
        vci.clearSystems();
        vci.addSystem(0x04, 0x00000004);
        vci.addSystem(0x03, 0x00000003);
        vci.addSystem(0x03, 0x0000000A);
        vci.addSystem(0x12, 0x00000012);
        vci.addSystem(0x12, 0x00000077);
        vci.addSystem(0x13, 0x00000002); // a type the app has no name for
        MainActivity main = VciFixture.mainWithBox(vci);

        main.switchToAi();
        RecyclerView list = main.findViewById(R.id.ai_scan).findViewById(R.id.listview);
        await("scan result", () -> list.getChildCount() == 6);
        assertEquals(Arrays.asList("ABS:ABS", "车身:Body", "车身:Gateway", "防盗:付费功能，请联系经销商进行付费开通！", "防盗:null",
                ":AfterTreatment"), rows(list));

        Host.click(list.getChildAt(4));
        assertEquals("配置文件未匹配到此id:0x00000077", text(showing(DialogScreenShoot.class)));
    }

    @Test
    public void aReplyCutShortListsTheIdsThatArrivedWhole() {
        MainActivity main = VciFixture.mainWithBox(new StandInVci());
        AiScanMgr mgr = AiScanMgr.getInstance(main, null);
        List<String> names = new ArrayList<>();
        mgr.setResultCallBack(new AiScanMgr.ScanResultCallBack() {
            public void onProgress(String msg) {}
            public void onSuccess(List<AiScanMgr.Item> items) {
                for (AiScanMgr.Item item : items) names.add(item.typeName + ":" + item.name);
            }
            public void onFail(String msg) {}
        });
        // status 70 02, then a group of type 2 announcing two ids of which one and a half arrived
        mgr.result = new byte[]{0x70, 0x02, 0x02, 0x02, 0, 0, 0, 0x02, 0, 0};
        assertTrue(mgr.new ScanSuccessState().handleProcess());
        Host.idle();
        assertEquals(Arrays.asList("后处理:AfterTreatment"), names);
    }

    @Test
    public void eachFinishedScanBarMovesLeftOfItsOwnRow() {
        StandInVci vci = new StandInVci();
        vci.setScanMillis(4000);
        MainActivity main = VciFixture.mainWithBox(vci);
        main.switchToAi();
        Host.idle(2500); // two rows done, the third sweeping
        View panel = main.findViewById(R.id.ai_scan);
        for (int row : new int[]{R.id.houchuli, R.id.zhengchekongzhi}) {
            View bar = panel.findViewById(row).findViewById(R.id.anime);
            assertTrue(bar.getWidth() > 0);
            assertEquals(-bar.getWidth(), bar.getTranslationX(), 0f);
        }
    }

    /** AiScanMgr2 on a box that puts box(frame) on the wire for each frame sent; calls gets each result with its thread. */
    private static AiScanMgr2 scanMgr2(Function<byte[], byte[]> box, List<String> calls) {
        AiScanMgr2.instance = null;
        AiScanMgr2 mgr = AiScanMgr2.getInstance(Host.app());
        Queue<Byte> wire = new ConcurrentLinkedQueue<>();
        mgr.setDataTransfer(new AiScanMgr2.DataTransfer() {
            public void write(byte[] data) {
                byte[] reply = box.apply(data);
                for (int i = 0; reply != null && i < reply.length; i++) wire.add(reply[i]);
            }
            public byte[] read(int maxCount) {
                Byte b = wire.poll();
                return b == null ? null : new byte[]{b};
            }
        });
        mgr.setResultCallBack(new AiScanMgr2.ScanResultCallBack() {
            String thread() {
                return Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker ";
            }
            public void onProgress(String message) {}
            public void onSuccess(List<AiScanMgr2.Item> list) {
                List<String> rows = new ArrayList<>();
                for (AiScanMgr2.Item item : list) rows.add(item.typeName + ":" + item.name);
                calls.add(thread() + String.join(",", rows));
            }
            public void onFail(String message) {
                calls.add(thread() + "fail " + message);
            }
        });
        return mgr;
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void scanMgr2ListsAReplyOfManySystemsBehindALineNoiseByte() {
        StandInVci vci = new StandInVci();
        vci.clearSystems();
        vci.addSystem(0x01, 0x00000077); // not in the task table
        for (int type = 0x02; type <= 0x15; type++) {
            vci.addSystem(type, type); // 0x13 to 0x15: types the app has no name for; the reply is 128 bytes long
        }
        List<String> calls = new CopyOnWriteArrayList<>();
        scanMgr2(f -> join(new byte[]{0x00}, vci.answer(f)), calls).start();
        await("scan result", () -> calls.size() == 1);
        List<String> rows = Arrays.asList(calls.get(0).split(","));
        assertEquals(21, rows.size());
        assertEquals(Arrays.asList("main 发动机:null", "后处理:AfterTreatment", "车身:Body"), rows.subList(0, 3));
        assertEquals(":null", rows.get(20));

        AiScanMgr2 mgr = scanMgr2(vci::answer, calls);
        byte[] query = {(byte) 0xA5, (byte) 0xA5, 0x00, 0x02, 0x70, 0x00, 0x55};
        mgr.write(query);
        assertArrayEquals(vci.answer(query), mgr.readFrame(3000));
    }

    @Test
    public void scanMgr2ReportsFailuresAndCutShortFramesOnTheMainThread() {
        List<String> calls = new CopyOnWriteArrayList<>();
        scanMgr2(f -> null, calls).start(); // no answer
        await("no answer", () -> calls.size() == 1);
        scanMgr2(f -> new byte[]{(byte) 0xA5, (byte) 0xA5}, calls).reScan(); // the rescan's reply stops after its start bytes
        await("cut rescan reply", () -> calls.size() == 2);

        // a frame cut short while the box scans, then its result
        StandInVci vci = new StandInVci();
        vci.clearSystems();
        vci.addSystem(0x02, 0x00000002);
        vci.setScanMillis(500);
        scanMgr2(f -> join(vci.answer(f), new byte[]{(byte) 0xA5, (byte) 0xA5}), calls).start();
        await("scan result", () -> calls.size() == 3);
        assertEquals(Arrays.asList("main fail 获取不到车型系统", "main fail 识别失败", "main 后处理:AfterTreatment"), calls);
    }
}

package com.obvefen.app.activity.mainActivity;

import static com.obvefen.app.activity.mainActivity.VciFixture.await;
import static com.obvefen.app.activity.mainActivity.VciFixture.showing;
import static com.obvefen.app.activity.mainActivity.VciFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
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
        MainActivity main = VciFixture.mainWithBox(vci);

        main.switchToAi();
        RecyclerView list = main.findViewById(R.id.ai_scan).findViewById(R.id.listview);
        await("scan result", () -> list.getChildCount() == 5);
        assertEquals(Arrays.asList("ABS:ABS", "车身:Body", "车身:Gateway", "防盗:付费功能，请联系经销商进行付费开通！", "防盗:null"),
                rows(list));

        Host.click(list.getChildAt(4));
        assertEquals("配置文件未匹配到此id:0x00000077", text(showing(DialogScreenShoot.class)));
    }
}

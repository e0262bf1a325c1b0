/*
 * Calls MainActivity.reflash with a box serial, as the reflash tile does, and checks where each
 * family of serial leads. One path is a DialogReflash whose OK button opens ModuleActivity on the
 * reflash path; the others are a DialogScreenShoot refusal with a family- or permission-specific
 * text. Each test starts MainActivity with a StandInVci attached over USB and reads dialogs
 * through VciFixture.showing and text.
 */
package com.obvefen.app.activity.mainActivity;

import static com.obvefen.app.activity.mainActivity.VciFixture.showing;
import static com.obvefen.app.activity.mainActivity.VciFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obvefen.app.Host;
import com.obvefen.app.R;
import com.obvefen.app.activity.ModuleActivity;
import com.obvefen.app.activity.base.BasePersenterImpl;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.app.weight.DialogReflash;
import com.obvefen.app.weight.DialogScreenShoot;
import com.obvefen.stub.vci.StandInVci;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reflash tile, run as MainActivity.onClick runs it once the activation check has passed. */
@RunWith(RobolectricTestRunner.class)
public class ReflashTileTest {

    @Before
    public void setUp() {
        // Clears the scan managers, so each test's activity starts as in a new process.
        VciFixture.freshProcess();
    }

    @Test
    public void a69BoxConfirmsAndOpensTheReflashModules() {
        StandInVci vci = new StandInVci();
        MainActivity main = VciFixture.mainWithBox(vci);

        // The box's own serial, which this test calls a 69 box.
        main.reflash(vci.getSerial());
        DialogReflash confirm = showing(DialogReflash.class);
        // Confirming closes the dialog and starts ModuleActivity, which Host.follow returns.
        Host.click(confirm.findViewById(R.id.prompt_ok));
        assertFalse(confirm.isShowing());
        ModuleActivity modules = Host.follow(main, ModuleActivity.class);
        assertEquals("obvefen/Diagnosis/Reflash", modules.getIntent().getStringExtra("path"));
        assertFalse(LogUtils.isDebug);
    }

    @Test
    public void familyRulesRefuse78AndUnknownBoxesAnd85WithoutThePaidPermission() {
        StandInVci vci = new StandInVci();
        // Set before mainWithBox, so the box attaches as an 85 box.
        vci.setSerial("000000850001");
        MainActivity main = VciFixture.mainWithBox(vci);

        main.reflash("000000780001");
        assertEquals("EPS001示例不支持刷写功能！", text(showing(DialogScreenShoot.class)));
        // Each refusal is dismissed, so the next showing() call finds the new dialog rather than
        // this one.
        showing(DialogScreenShoot.class).dismiss();

        main.reflash("000000670001");
        assertEquals("不支持的下位机", text(showing(DialogScreenShoot.class)));
        showing(DialogScreenShoot.class).dismiss();

        // no box connected and no VCI stored with the activation: the tile passes ""
        main.reflash("");
        assertEquals("不支持的下位机", text(showing(DialogScreenShoot.class)));
        showing(DialogScreenShoot.class).dismiss();

        // the start thread asks the server for an "85" box's permissions; the stand-in server refuses
        ((BasePersenterImpl) main.getBasePersoner()).requestDiagnosisPermission(vci.getSerial());
        main.reflash(vci.getSerial());
        assertEquals("付费功能，请联系经销商进行付费开通！", text(showing(DialogScreenShoot.class)));
        showing(DialogScreenShoot.class).dismiss();

        // With no active network, the paid check gives the network message instead. No
        // confirmation dialog is shown and no activity is started.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.reflash(vci.getSerial());
        assertEquals("付费功能，请保持网络畅通！", text(showing(DialogScreenShoot.class)));
        assertNull(showing(DialogReflash.class));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

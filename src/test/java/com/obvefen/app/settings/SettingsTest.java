/*
 * Tests the pages of SettingActivity, each reached through the main screen's settings tile and the
 * activation prompt's OK, against the server whose data folder Host.serverData names. Company info
 * comes from a company.properties file, written into that folder by each test that needs it and
 * deleted after every test. The tests also cover user info saved and read back on a new activity,
 * and login, code requests and account changes driven up to the server's refusal dialogs. They
 * check that logout wipes the stored account and its mirror file, and that the screenshots page
 * decodes files from the photo path. Code countdowns run on an RxJava TestScheduler hooked in as
 * the computation scheduler, and the hook is reset after each test.
 */
package com.obvefen.app.settings;

import static com.obvefen.app.settings.SettingsHost.PHONE;
import static com.obvefen.app.settings.SettingsHost.SERIAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravo.utils.DeviceInfo;
import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.app.Host;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.ImgsActivity;
import com.obvefen.app.activity.SettingActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.weight.DialogActive;
import com.obvefen.app.weight.DialogExit;
import com.obvefen.app.weight.DialogXiuCeWuYouInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** SettingActivity's jobs, opened the way the app opens it behind the activation check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a new instance per test, so this path is worked out again from Host.serverData
     * for each one.
     */
    private final File companyFile = new File(Host.serverData(), "company.properties");

    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        Host.grantPermissions();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never wrote the file, so no company data
        // carries over.
        companyFile.delete();
        // Removes the computation-scheduler hook set by the countdown test, so later tests run on
        // real schedulers again.
        RxJavaHooks.reset();
    }

    /**
     * setting_content_lay_lin holds whichever page is showing, so its texts show which page is
     * open and what it displays.
     */
    private static List<String> page(SettingActivity s) {
        return Host.texts(s.findViewById(R.id.setting_content_lay_lin));
    }

    private static void type(SettingActivity s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    /**
     * getError is null when no error is set, which the login test relies on once the phone field
     * is filled.
     */
    private static CharSequence error(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getError();
    }

    /** How many cells of the list show a decoded picture of the given width. */
    private static int pictures(RecyclerView list, int width) {
        // Counts only the children attached at that moment, not the adapter's items. The width
        // tells a 16-pixel thumbnail (a quarter of 64) from the 64-pixel full picture.
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable d = ((ImageView) list.getChildAt(i).findViewById(R.id.img)).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void companyInfoFromTheServerUserInfoSavedAndShownAgainProductInfo() throws Exception {
        Files.write(companyFile.toPath(), ("companyName=路通诊断服务部\ntongXun=江苏省南京市中山路1号\n"
                + "companyTel=025-12345678\ncompanyUrl=http://dealer.example\nhelpUrl=http://dealer.example/help\n")
                .getBytes(StandardCharsets.UTF_8));
        // An expired record is enough here: with it, the prompt's OK opens settings and the
        // company request can be made.
        SettingsHost.expiredAccount(PHONE);
        MainActivity main = SettingsHost.main();
        SettingActivity settings = SettingsHost.openSettings(main);
        // The answer comes from the server's thread, so each pass taps the company tab again until
        // the page shows the name.
        SettingsHost.waitFor("company info", () -> {
            Host.click(settings.findViewById(R.id.info_bt_company));
            return page(settings).contains("路通诊断服务部");
        });
        assertTrue(page(settings).containsAll(List.of("江苏省南京市中山路1号", "025-12345678", "http://dealer.example")));
        // The helpUrl from the company file is kept in preferences rather than shown on the page.
        assertEquals("http://dealer.example/help", SharedPreferencesHelper.getSpp().getValue("helpUrl"));

        Host.click(settings.findViewById(R.id.info_bt_user));
        // The five values are paired by index with the five field ids below.
        String[] form = {"华通汽修", "王师傅", "13700001111", "wang@example.com", "123456789"};
        int[] fields = {R.id.user_company, R.id.user_nickname, R.id.user_tel, R.id.user_email, R.id.user_qq};
        for (int i = 0; i < fields.length; i++) {
            type(settings, fields[i], form[i]);
        }
        Host.click(settings.findViewById(R.id.user_save));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        Host.click(settings.findViewById(R.id.info_bt_product));
        assertTrue(page(settings).containsAll(List.of(SERIAL, DeviceInfo.getAppVersionName(settings), "2024-05-06", PHONE)));

        // Back finishes this activity. openSettings then builds a new SettingActivity, so the
        // values checked below must come from storage, not from the old views.
        Host.click(settings.findViewById(R.id.back));
        assertTrue(settings.isFinishing());
        SettingActivity again = SettingsHost.openSettings(main);
        Host.click(again.findViewById(R.id.info_bt_user));
        for (int i = 0; i < fields.length; i++) {
            assertEquals(form[i], ((EditText) again.findViewById(fields[i])).getText().toString());
        }
        Host.click(again.findViewById(R.id.info_bt_company));
        assertTrue(page(again).contains("路通诊断服务部"));
    }

    @Test
    public void companyPageAlreadyShownTakesTheServersAnswer() throws Exception {
        Files.write(companyFile.toPath(), "companyName=路通诊断服务部\nhelpUrl=http://dealer.example/help\n"
                .getBytes(StandardCharsets.UTF_8));
        SettingsHost.expiredAccount(PHONE);
        // as the settings tile opens it once the check passes: no page named, the company page
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No tab is tapped, so the page already shown has to update by itself once the server
        // answers.
        SettingsHost.waitFor("company info", () -> page(settings).contains("路通诊断服务部"));
    }

    /** The countdown of a code asked for on the old-phone page runs out while the VCI page's runs: each ends its own. */
    @Test
    public void eachCodeCountdownEndsItselfWhileAnotherRuns() throws Exception {
        SettingsHost.expiredAccount(PHONE);
        SettingActivity settings = SettingsHost.openSettings(SettingsHost.main());
        TestScheduler clock = new TestScheduler();
        // With every computation scheduler replaced by the TestScheduler, countdown ticks happen
        // only when seconds() advances the clock.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        Host.click(settings.findViewById(R.id.act_setting_bt_change_phone));
        Host.click(settings.findViewById(R.id.layout_verify_old_phone_bt_req_code));
        // The old-phone countdown is 30 seconds along before the VCI page starts a countdown of
        // its own.
        seconds(clock, 30);
        Host.click(settings.findViewById(R.id.act_setting_bt_change_vci));
        TextView code = settings.findViewById(R.id.req_code);
        Host.click(code);
        // The code view cannot be tapped while its countdown runs.
        assertFalse(code.isClickable());
        // After 63 more seconds the VCI page's code view must be back to its label and clickable,
        // whatever the old-phone countdown did in between.
        seconds(clock, 63);
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isClickable());
    }

    /** A second at a time: the ticks go to the main thread through a small buffer. */
    private static void seconds(TestScheduler clock, int n) {
        // Advancing n seconds in one call would fire n ticks before the main thread handled any.
        // Stepping one second and idling 50 lets each tick be handled first.
        for (int i = 0; i < n; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            Host.idle(50);
        }
    }

    @Test
    public void companyInfoWithoutAHelpPageIsSavedWhole() throws Exception {
        // No helpUrl key here: the name and phone must still both reach the page.
        Files.write(companyFile.toPath(), "companyName=路通诊断服务部\ncompanyTel=025-12345678\n".getBytes(StandardCharsets.UTF_8));
        SettingsHost.expiredAccount(PHONE);
        SettingActivity settings = SettingsHost.openSettings(SettingsHost.main());
        SettingsHost.waitFor("company info", () -> {
            Host.click(settings.findViewById(R.id.info_bt_company));
            return page(settings).containsAll(List.of("路通诊断服务部", "025-12345678"));
        });
    }

    @Test
    public void loginRefusesEmptyFieldsThenShowsTheServersRefusalAndStaysUnactivated() throws Exception {
        // No account is stored, so the prompt's OK opens the login page.
        MainActivity main = SettingsHost.main();
        // The VCI serial set here must already be filled in on the login page when it opens.
        ActiveObject.getInstance().setVciTemp(SERIAL); // the serial the connected VCI reported
        SettingActivity settings = SettingsHost.openSettings(main);
        assertEquals(SERIAL, ((EditText) settings.findViewById(R.id.layout_login_et_vci)).getText().toString());
        // Each new dialog is a new object, so comparing by identity with this one shows whether
        // any request was answered.
        Dialog before = Host.latestDialog();

        Host.click(settings.findViewById(R.id.layout_login_bt_sure));
        assertEquals("此项不能为空", error(settings, R.id.layout_login_et_phone));
        assertEquals("请输入验证码", error(settings, R.id.layout_login_et_auth_code));
        // Asking for a code with an empty phone is also refused on the phone field, before
        // anything is sent.
        Host.click(settings.findViewById(R.id.layout_login_bt_req_code));
        assertEquals("此项不能为空", error(settings, R.id.layout_login_et_phone));
        type(settings, R.id.layout_login_et_phone, PHONE);
        Host.click(settings.findViewById(R.id.layout_login_bt_sure));
        // Once the phone is filled in, only the missing code blocks the login; the unchanged
        // dialog confirms no request left.
        assertNull(error(settings, R.id.layout_login_et_phone));
        assertEquals("请输入验证码", error(settings, R.id.layout_login_et_auth_code));
        assertTrue("no request was sent", Host.latestDialog() == before);

        Host.click(settings.findViewById(R.id.layout_login_bt_req_code));
        SettingsHost.waitFor("code refusal", () -> Host.latestDialog() != before);
        Dialog refusal = Host.latestDialog();
        assertTrue(refusal instanceof DialogActive && refusal.isShowing());
        assertEquals("验证码发送失败：本服务器不提供短信服务", SettingsHost.text(refusal));
        // The server's refusal comes as a DialogActive with cancel hidden, so OK is the only way
        // to close it.
        assertEquals(View.GONE, refusal.findViewById(R.id.prompt_cal).getVisibility());
        Host.click(refusal.findViewById(R.id.prompt_ok));
        assertFalse(refusal.isShowing());

        type(settings, R.id.layout_login_et_auth_code, "123456");
        Host.click(settings.findViewById(R.id.layout_login_bt_sure));
        // The login refusal is a new dialog, detected by its identity differing from the code
        // refusal.
        SettingsHost.waitFor("login refusal", () -> Host.latestDialog() != refusal);
        assertEquals("登录失败：本服务器不提供账号登录与激活", SettingsHost.text(Host.latestDialog()));
        Host.click(Host.latestDialog().findViewById(R.id.prompt_ok));
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        ActiveObject a = ActiveObject.getInstance();
        // A refused login leaves the record at type 0 with empty fields, so the tile below still
        // asks for activation.
        assertEquals(0, (int) a.getType());
        assertEquals("", a.getVci() + a.getUserPhone() + a.getMd5Code());
        Host.click(settings.findViewById(R.id.back));
        assertEquals("软件未激活，请先登录账号激活！", SettingsHost.text(SettingsHost.tapTile(main, R.id.setting)));
    }

    @Test
    public void changePhoneAndChangeVciAskForActivationFirstAndOpenForAStoredAccount() throws Exception {
        SettingActivity settings = SettingsHost.openSettings(SettingsHost.main());
        // Without an account, both buttons show the same prompt and leave the login page in place.
        for (int button : new int[]{R.id.act_setting_bt_change_phone, R.id.act_setting_bt_change_vci}) {
            Host.click(settings.findViewById(button));
            Dialog prompt = Host.latestDialog();
            assertTrue(prompt instanceof DialogActive && prompt.isShowing());
            assertEquals("请先登录激活设备", SettingsHost.text(prompt));
            assertTrue("still the login page", page(settings).contains("获取验证码"));
            Host.click(prompt.findViewById(R.id.prompt_cal));
        }

        // A type-2 record opens both pages even though its licence has run out; the server's
        // answer then decides.
        SettingsHost.expiredAccount(PHONE); // type 2 opens both pages; the server has the last word
        Host.click(settings.findViewById(R.id.act_setting_bt_change_vci));
        assertEquals(PHONE, ((EditText) settings.findViewById(R.id.login_act_et_phone)).getText().toString());
        // The stored phone is filled in and locked, so it cannot be edited on either page.
        assertFalse(settings.findViewById(R.id.login_act_et_phone).isFocusable());
        Host.click(settings.findViewById(R.id.act_setting_bt_change_phone));
        EditText phone = settings.findViewById(R.id.layout_verify_old_phone_et_phone);
        assertEquals(PHONE, phone.getText().toString());
        assertFalse(phone.isFocusable());
        Dialog before = Host.latestDialog();
        Host.click(settings.findViewById(R.id.layout_verify_old_phone_bt_req_code));
        SettingsHost.waitFor("code refusal", () -> Host.latestDialog() != before);
        assertEquals("验证码发送失败：本服务器不提供短信服务", SettingsHost.text(Host.latestDialog()));
        // The refused code request leaves the stored phone unchanged.
        assertEquals(PHONE, ActiveObject.getInstance().getUserPhone());
    }

    @Test
    public void logoutWipesTheAccountAndTheMirrorAndTheNextTileAsksToActivate() {
        SettingsHost.expiredAccount(PHONE);
        MainActivity main = SettingsHost.main();
        // The main screen writes this mirror of the account under BASE_PATH/config when it starts
        // with a stored record.
        File mirror = new File(LinyingConfig.BASE_PATH + "config" + File.separator + "obvefen.xml");
        assertTrue("the main screen mirrors the account", mirror.isFile());
        SettingActivity settings = SettingsHost.openSettings(main);
        Host.click(settings.findViewById(R.id.act_setting_bt_exit_account));
        Dialog confirm = Host.latestDialog();
        assertTrue(confirm instanceof DialogExit && confirm.isShowing());
        assertEquals("确定退出当前账号？", SettingsHost.text(confirm));
        // The logout confirmation's OK ends the app with status 0, caught here by exitStatus.
        assertEquals(0, SettingsHost.exitStatus(() -> confirm.findViewById(R.id.prompt_ok).performClick()));
        assertTrue(settings.isFinishing());
        assertFalse(mirror.exists());
        ActiveObject a = ActiveObject.getInstance();
        assertEquals("", a.getVci() + a.getUserPhone() + a.getMd5Code() + a.getActivate_state());
        // The end date goes back to 0, along with the empty fields checked above.
        assertEquals(0, a.getEndUseDate().longValue());

        // A new MainActivity reads the wiped store, so its tiles ask for activation again.
        MainActivity next = SettingsHost.main();
        assertEquals("软件未激活，请先登录账号激活！", SettingsHost.text(SettingsHost.tapTile(next, R.id.setting)));
    }

    @Test
    public void screenshotsShowTheCapturesTapZoomsBackReturns() throws Exception {
        File captures = new File(LinyingConfig.PHOTOPATH);
        captures.mkdirs();
        // Two 64x40 blue PNGs, so decoded widths of 64 and 16 can be told apart.
        for (String name : new String[]{"01022025_101010.png", "01022025_101020.png"}) {
            Bitmap b = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(captures, name))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // the host's part: Robolectric's native graphics set up their JNI class table on first use and abort when
        // several threads do that at once (ImgsActivity decodes on four), so the main thread decodes first
        assertEquals(64, BitmapFactory.decodeFile(new File(captures, "01022025_101010.png").getPath()).getWidth());
        SettingActivity settings = SettingsHost.openSettings(SettingsHost.main());
        Host.click(settings.findViewById(R.id.view_imgs));
        ImgsActivity imgs = Host.follow(settings, ImgsActivity.class);
        RecyclerView list = imgs.findViewById(R.id.rv_list);
        // The empty-folder notice stays hidden because both files were found.
        assertEquals(View.GONE, imgs.findViewById(R.id.notice).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // the decoder's threads set each picture: a quarter-size thumbnail in the grid, the full picture zoomed
        SettingsHost.waitFor("thumbnails", () -> pictures(list, 16) == 2);
        // Unzoomed, the list is laid out as a grid.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // Tapping a cell zooms in: the grid gives way to one picture per page, each full width.
        Host.click(list.getChildAt(0));
        assertFalse("zoomed: one picture per page", list.getLayoutManager() instanceof GridLayoutManager);
        // Only attached children are counted, so every visible page must show the 64-pixel
        // picture.
        SettingsHost.waitFor("full picture", () -> pictures(list, 64) == list.getChildCount());
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
        // A second tap returns to the grid, and the thumbnails must be set again.
        Host.click(list.getChildAt(0));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        SettingsHost.waitFor("thumbnails again", () -> pictures(list, 16) == 2);

        Host.click(imgs.findViewById(R.id.back));
        assertTrue(imgs.isFinishing());
        // Back closes only ImgsActivity; the settings activity under it stays alive.
        assertFalse(settings.isFinishing());
    }

    /** The service notice a sign-in shows (the stand-in server refuses sign-in, so it is built here): cancel closes it. */
    @Test
    public void serviceNoticeClosesOnCancel() {
        // Built directly with a callback that does nothing, since no sign-in gets as far as
        // showing it.
        DialogXiuCeWuYouInfo notice = new DialogXiuCeWuYouInfo(SettingsHost.main(), id -> { });
        notice.show();
        Host.click(notice.findViewById(R.id.prompt_cal));
        assertFalse(notice.isShowing());
    }
}

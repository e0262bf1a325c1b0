/*
 * Tests the activation check that the main screen runs when a tile is tapped, and the back-key
 * exit. Each test starts on a fresh device with permissions granted. One test taps every tile with
 * no stored account, and follows the prompt's OK into the login page. Another stores three kinds
 * of failing records and checks each prompt and where its OK leads. Calls that end the app run
 * through SettingsHost.exitStatus, so the test JVM keeps going and the exit status can be
 * asserted.
 */
package com.obvefen.app.settings;

import static com.obvefen.app.settings.SettingsHost.DAY;
import static com.obvefen.app.settings.SettingsHost.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.app.Host;
import com.obvefen.app.R;
import com.obvefen.app.activity.SettingActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.SettingLayoutTypeEnum;
import com.obvefen.app.weight.DialogExit;
import com.obvefen.app.weight.DialogHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activation check on the main screen (MainPersenterImpl.checkLocalActive, DialogActive) and the exit. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * JUnit runs this before each test, so every test starts from Host.freshDevice with
     * permissions already granted.
     */
    @Before
    public void setUp() {
        Host.freshDevice();
        Host.grantPermissions();
    }

    @Test
    public void everyTileWithoutActivationAsksToLogInOkOpensTheLoginPageCancelCloses() {
        MainActivity main = SettingsHost.main();
        // Nine tiles, each checked the same way: the prompt text, nothing started behind it, and a
        // visible cancel that closes it.
        for (int tile : new int[]{R.id.aidiagnoses, R.id.aftertreatment, R.id.diesel, R.id.reflash, R.id.support,
                R.id.scr, R.id.newenergy, R.id.setting, R.id.cdsSelect_bt}) {
            Dialog prompt = SettingsHost.tapTile(main, tile);
            assertEquals("软件未激活，请先登录账号激活！", SettingsHost.text(prompt));
            // getNextStartedActivity removes the intent it returns. The check at the end of the
            // loop therefore sees only what the cancel tap started.
            assertNull("nothing opens behind the prompt", shadowOf(main).getNextStartedActivity());
            assertEquals(View.VISIBLE, prompt.findViewById(R.id.prompt_cal).getVisibility());
            Host.click(prompt.findViewById(R.id.prompt_cal));
            assertFalse(prompt.isShowing());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // The help dialog's update entry goes through the same check. The prompt opens on top
        // while the help dialog stays showing, and is then dismissed by hand.
        Host.click(main.findViewById(R.id.help));
        Dialog help = Host.latestDialog();
        assertTrue(help instanceof DialogHelp);
        Host.click(help.findViewById(R.id.fun_update));
        assertEquals("软件未激活，请先登录账号激活！", SettingsHost.text(Host.latestDialog()));
        assertTrue("the help tiles stay", help.isShowing());
        Host.latestDialog().dismiss();

        Dialog prompt = SettingsHost.tapTile(main, R.id.setting);
        Host.click(prompt.findViewById(R.id.prompt_ok));
        // peek, not get, leaves the intent queued so Host.follow below can still pick it up.
        Intent next = shadowOf(main).peekNextStartedActivity();
        // The prompt's OK asks SettingActivity for its CHANGE_ACCOUNT layout, which is the login
        // page. That page is recognised by the code-request label checked below.
        assertEquals(SettingLayoutTypeEnum.CHANGE_ACCOUNT, next.getSerializableExtra(SettingActivity.SETTING_LAYOUT_TYPE));
        SettingActivity settings = Host.follow(main, SettingActivity.class);
        assertTrue(Host.texts(settings.findViewById(R.id.setting_content_lay_lin)).contains("获取验证码"));
    }

    @Test
    public void recordsThatFailTheCheckAndThePromptEachGives() {
        // the login's record once its licence has run out: log in again (type 0)
        SettingsHost.expiredAccount(PHONE);
        // expiredAccount stores a type-2 record whose end date lies one DAY in the past, so the
        // check fails on the licence.
        MainActivity main = SettingsHost.main();
        Dialog prompt = SettingsHost.tapTile(main, R.id.aftertreatment);
        assertEquals("软件使用期限已到，请重新登录激活！", SettingsHost.text(prompt));
        Host.click(prompt.findViewById(R.id.prompt_ok));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the clock is behind the last use the main screen stored: the date settings (type 1)
        ActiveObject.getInstance().setLastUseDate(System.currentTimeMillis() + DAY);
        prompt = SettingsHost.tapTile(main, R.id.aftertreatment);
        assertEquals("系统时间异常，请设置正确的系统时间！", SettingsHost.text(prompt));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.prompt_cal).getVisibility());
        Host.click(prompt.findViewById(R.id.prompt_ok));
        Intent next = shadowOf(main).getNextStartedActivity();
        // For this failure the OK opens the system date-and-time settings rather than the app's
        // login page.
        assertEquals("com.android.settings.DateTimeSettings", next.getComponent().getClassName());

        // signed for another phone (edited record): no way out but wiping it and leaving (type 2)
        SettingsHost.expiredAccount("13900000000");
        prompt = SettingsHost.tapTile(main, R.id.scr);
        assertEquals("激活信息异常，请重新登录激活！", SettingsHost.text(prompt));
        // With cancel hidden, OK is the only way out of this prompt.
        assertEquals(View.GONE, prompt.findViewById(R.id.prompt_cal).getVisibility());
        // The lambda needs an effectively final variable, and prompt is reassigned above, so the
        // dialog is copied into tampered.
        Dialog tampered = prompt;
        assertEquals(0, SettingsHost.exitStatus(() -> tampered.findViewById(R.id.prompt_ok).performClick()));
        assertTrue(main.isFinishing());
        ActiveObject a = ActiveObject.getInstance();
        // Concatenating the three fields and comparing with "" checks that all of them are empty
        // at once. A null field would show up as "null" and fail.
        assertEquals("", a.getVci() + a.getUserPhone() + a.getMd5Code());
        assertEquals(0, (int) a.getType());
        assertTrue("the accepted copyright stays", SharedPreferencesHelper.getSpp().getBoolean("copyRight"));
    }

    @Test
    public void backKeyOnTheMainScreenAsksToExitCancelStaysOkEndsTheApp() {
        MainActivity main = SettingsHost.main();
        // Only ACTION_DOWN is dispatched; that alone is enough to bring up the exit dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        Dialog exit = Host.latestDialog();
        assertTrue(exit instanceof DialogExit && exit.isShowing());
        assertEquals(main.getString(R.string.act_main_msg_exit), SettingsHost.text(exit));
        // Cancel only hides the dialog; the activity stays alive.
        Host.click(exit.findViewById(R.id.prompt_cal));
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        // The second back press shows the same DialogExit instance again, so the exit reference is
        // still the one on screen.
        assertTrue(exit.isShowing());
        assertEquals(0, SettingsHost.exitStatus(() -> exit.findViewById(R.id.prompt_ok).performClick()));
        assertTrue(main.isFinishing());
    }
}

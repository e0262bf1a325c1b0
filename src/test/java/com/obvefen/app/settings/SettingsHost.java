package com.obvefen.app.settings;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.app.Host;
import com.obvefen.app.R;
import com.obvefen.app.activity.SettingActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.utils.CharUitls;
import com.obvefen.app.weight.DialogActive;

import org.robolectric.Robolectric;

import java.security.Permission;
import java.util.function.BooleanSupplier;

/** What the settings and activation tests share: the main screen, the way into settings, stored accounts that fail the check. */
final class SettingsHost {
    static final String SERIAL = "OBV1230012345";
    static final String PHONE = "13812345678";
    static final long DAY = 24L * 3600 * 1000;

    private SettingsHost() {}

    /** The app's preference store, opened as MainActivity opens it. */
    static ActiveObject store() {
        SharedPreferencesHelper.setSpp(new SharedPreferencesHelper(Host.app(), "obvefen"));
        return ActiveObject.getInstance();
    }

    /**
     * What a login stored (SettingActivity.userLoginReqValidate), signed for {@code signedPhone}, a day after its
     * licence ran out. Never a record that passes the check.
     */
    static ActiveObject expiredAccount(String signedPhone) {
        ActiveObject a = store();
        a.setUserPhone(PHONE);
        a.setVci(SERIAL);
        a.setEndUseDate((System.currentTimeMillis() - DAY) / 1000);
        a.setType(2);
        a.setMd5Code(CharUitls.md5Upper32(SERIAL + signedPhone));
        a.setActivate_state("2024-05-06");
        return a;
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own requests are not what the tests follow
        }
        return main;
    }

    /** Taps a main-screen tile; the activation check answers with DialogActive. */
    static Dialog tapTile(MainActivity main, int id) {
        Host.click(main.findViewById(id));
        Dialog d = Host.latestDialog();
        assertTrue("activation prompt after tile", d instanceof DialogActive && d.isShowing());
        return d;
    }

    /** Settings as the app opens it behind the check: the settings tile, then DialogActive's OK (the login page). */
    static SettingActivity openSettings(MainActivity main) {
        Dialog prompt = tapTile(main, R.id.setting);
        Host.click(prompt.findViewById(R.id.prompt_ok));
        return Host.follow(main, SettingActivity.class);
    }

    static String text(Dialog d) {
        return String.join("|", Host.texts(d.getWindow().getDecorView()));
    }

    /** Runs the main looper until {@code c} holds, for answers that come from the server's thread. */
    static void waitFor(String what, BooleanSupplier c) {
        Host.await(what, 10000, c);
    }

    /**
     * The host's part for System.exit: the code ends the process there; the JVM that runs the tests goes on.
     * Returns the exit status, and fails when the action does not end the app.
     */
    static int exitStatus(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            action.run();
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            System.setSecurityManager(old);
            Host.idle();
        }
        fail("the app did not end");
        return -1;
    }

    private static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }
}

package com.obvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;

import com.obvefen.app.activity.IndexActivity;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.utils.UnCeHandler;
import com.obvefen.app.weight.DialogCopyRight;
import com.obvefen.app.weight.DialogExit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The start: the copyright gate on a first run, then the main screen with its tiles. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.freshDevice();
        Host.grantPermissions();
    }

    private Dialog launchFirstRun(IndexActivity[] index) {
        index[0] = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Host.idle();
        Dialog d = Host.latestDialog();
        assertTrue("copyright dialog shows", d instanceof DialogCopyRight && d.isShowing());
        return d;
    }

    @Test
    public void firstRunAcceptOpensMainWithTilesAndSecondLaunchSkipsTheGate() {
        IndexActivity[] index = new IndexActivity[1];
        Dialog copyright = launchFirstRun(index);
        Host.click(copyright.findViewById(R.id.prompt_ok));
        MainActivity main = Host.follow(index[0], MainActivity.class);
        List<String> texts = Host.texts(main.findViewById(R.id.content));
        for (int id : new int[]{R.string.ai_diagonsis, R.string.ap_diagonsis, R.string.quick_brush,
                R.string.tech_support, R.string.natural, R.string.newenergy}) {
            assertTrue(texts + " has " + main.getString(id), texts.contains(main.getString(id)));
        }
        assertNotNull(main.findViewById(R.id.diesel));

        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Host.idle();
        Host.follow(again, MainActivity.class);
    }

    @Test
    public void aProcessListWithoutThisProcessStillStartsTheApp() {
        org.robolectric.Shadows.shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        LinyingApplication.instance = null;
        Host.app().onCreate();
        launchFirstRun(new IndexActivity[1]);
    }

    @Test
    public void theCrashHandlerHandsTheErrorOnToTheHandlerBeforeIt() {
        List<Throwable> seen = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            UnCeHandler handler = new UnCeHandler((LinyingApplication) Host.app());
            RuntimeException crash = new RuntimeException("crash");
            handler.uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), seen);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void decliningTheCopyrightAsksToExit() {
        IndexActivity[] index = new IndexActivity[1];
        Dialog copyright = launchFirstRun(index);
        Host.click(copyright.findViewById(R.id.prompt_cal));
        Dialog exit = Host.latestDialog();
        assertTrue(exit instanceof DialogExit && exit.isShowing());
        assertEquals(null, org.robolectric.Shadows.shadowOf(index[0]).getNextStartedActivity());
    }
}

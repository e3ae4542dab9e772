package net.quaritor.mobicontrol.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * A screen opened while the program is still starting (Android recreating the main screen in a new
 * process) closes and hands itself to the relaunch splash, which opens it again once the injector
 * is built.
 */
@RunWith(RobolectricTestRunner.class)
public class RelaunchSplashTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aScreenOpenedDuringTheStartIsOpenedAgainOnceTheProgramIsReady() throws Exception {
        // The main screen of the started program, then a new process: its screen, whose classes this JVM
        // has loaded by now, reaches the check while the new program's injector is still being built (a
        // first screen of the JVM could take longer than a whole start, and find the program ready).
        agent.injector();
        Robolectric.buildActivity(MainActivity.class).create();
        while (Shadows.shadowOf(agent.application()).getNextStartedActivity() != null) { }
        agent.restart();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(main.get().isFinishing());
        Intent relaunch = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RelaunchSplashActivity.class.getName(), relaunch.getComponent().getClassName());
        ComponentName screen = relaunch.getParcelableExtra("activityToRelaunch");
        assertEquals(MainActivity.class.getName(), screen.getClassName());

        Robolectric.buildActivity(RelaunchSplashActivity.class, relaunch).setup();
        agent.injector();
        ShadowApplication app = Shadows.shadowOf(agent.application());
        Intent reopened = null;
        for (int i = 0; i < 1000 && reopened == null; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.equals(next.getComponent())) {
                reopened = next;
            }
            Thread.sleep(20);
        }
        assertNotNull(reopened);
        assertEquals(Intent.ACTION_MAIN, reopened.getAction());
    }
}

package lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.lockdown.kiosk.AdminModeGestureService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The kiosk's admin mode gesture: with the draw-over permission granted, entering a kiosk whose menu
 * item runs as the single app, from a server script, starts the gesture's service (its overlay
 * takes the admin mode gesture); leaving the kiosk stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminModeGestureKioskTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private ScriptResult script(String line) {
        return agent.get(ScriptService.class).execute(line);
    }

    /** Waits for the lockdown's own work, then tells whether the gesture service's last start/stop was a start. */
    private static boolean awaitGesture(ShadowApplication app, boolean running) throws InterruptedException {
        String name = AdminModeGestureService.class.getName();
        Boolean last = null;
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            Intent started;
            while ((started = app.getNextStartedService()) != null) {
                if (started.getComponent() != null && name.equals(started.getComponent().getClassName())) {
                    last = true;
                }
            }
            Intent stopped;
            while ((stopped = app.getNextStoppedService()) != null) {
                if (stopped.getComponent() != null && name.equals(stopped.getComponent().getClassName())) {
                    last = false;
                }
            }
            if (last != null && last == running) {
                return true;
            }
            Thread.sleep(30);
        }
        return false;
    }

    @Test
    public void theKioskRunsTheAdminModeGestureUntilItEnds() throws Exception {
        // started without the draw-over permission; it is granted before the admin's activation applies the features
        agent.injector();
        ShadowSettings.setCanDrawOverlays(true);
        agent.enableAdmin();
        ShadowApplication app = shadowOf(agent.application());
        app.clearStartedServices();
        while (app.getNextStoppedService() != null) { }

        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk orientation 0"));
        // one menu item, run as the single app
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuNum 1"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuNm0 Scanner"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuPr0 launch://com.example.scanner"));
        assertEquals(ScriptResult.OK, script("writeprivateprofstring Kiosk MnuSingleApp0 1"));
        assertEquals(ScriptResult.OK, script("notify kiosk on"));
        agent.awaitPipeline();
        assertTrue("the gesture service started with the kiosk", awaitGesture(app, true));

        assertEquals(ScriptResult.OK, script("notify kiosk off"));
        agent.awaitPipeline();
        assertTrue("the gesture service stopped with the kiosk", awaitGesture(app, false));
    }
}

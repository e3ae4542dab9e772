package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

/**
 * "foregroundmode on|off": the agent's control service is asked to run in the foreground (with its
 * notification) or to leave it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundModeScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void foregroundModeMovesTheControlServiceInAndOutOfTheForeground() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.FAILED, scripts.execute("foregroundmode"));

        assertEquals(ScriptResult.OK, scripts.execute("foregroundmode on"));
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(
                AndroidMobiControlService.class, nextServiceCommand("SET_FOREGROUND")).create().startCommand(0, 1);
        ShadowService shadow = Shadows.shadowOf(service.get());
        for (int i = 0; i < 1000 && shadow.getLastForegroundNotification() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(shadow.getLastForegroundNotification());
        assertFalse(shadow.isForegroundStopped());
        // the agent's foreground notification is an ongoing one
        assertEquals(Notification.FLAG_ONGOING_EVENT,
                shadow.getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT);

        assertEquals(ScriptResult.OK, scripts.execute("foregroundmode off"));
        service.withIntent(nextServiceCommand("SET_BACKGROUND")).startCommand(0, 2);
        for (int i = 0; i < 1000 && !shadow.isForegroundStopped(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(shadow.isForegroundStopped());
        service.destroy();
    }

    /** The next start intent the program sent to the control service, with its command. */
    private Intent nextServiceCommand(String command) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            intent = Shadows.shadowOf(agent.application()).getNextStartedService();
            if (intent != null && command.equals(intent.getStringExtra("params"))) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + command + " for the control service");
    }
}

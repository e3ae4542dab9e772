package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's power commands on the plain device: turnoff asks the platform to shut down after
 * its delay; reset restarts the device where the agent may reboot it, and says so where it may not.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void turnoffAndReset() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));

        // turnoff: the platform's request-shutdown screen, after the delay the command gives
        assertEquals(ScriptResult.OK, scripts.execute("turnoff 0"));
        Intent shutdown = null;
        for (int i = 0; i < 1000 && shutdown == null; i++) {
            Thread.sleep(20);
            shutdown = shadowOf(agent.application()).getNextStartedActivity();
        }
        assertNotNull(shutdown);
        assertEquals("com.android.internal.intent.action.REQUEST_SHUTDOWN", shutdown.getAction());

        // a delay with white space around it (quoted) is no number: the default delay, 5 s
        long asked = System.nanoTime();
        assertEquals(ScriptResult.OK, scripts.execute("turnoff \" 0\""));
        shutdown = null;
        for (int i = 0; i < 500 && shutdown == null; i++) {
            Thread.sleep(20);
            shutdown = shadowOf(agent.application()).getNextStartedActivity();
        }
        assertNotNull(shutdown);
        assertTrue(System.nanoTime() - asked >= TimeUnit.SECONDS.toNanos(4));

        // reset: the server hears of it, then the device reboots after the delay
        PowerManager power = (PowerManager) agent.application().getSystemService(Context.POWER_SERVICE);
        assertEquals(ScriptResult.OK_NEEDS_RESTART, scripts.execute("reset /delay 0"));
        assertTrue(sent.toString(), sent.contains("Reset command received"));
        for (int i = 0; i < 1000 && shadowOf(power).getTimesRebooted() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList("Device restart requested by MobiControl"), shadowOf(power).getRebootReasons());

        // a reset type it does not know fails without a reboot
        assertEquals(ScriptResult.FAILED, scripts.execute("reset /bogus"));
        Thread.sleep(100);
        assertEquals(1, shadowOf(power).getTimesRebooted());
    }
}

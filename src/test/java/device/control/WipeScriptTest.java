package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.robolectric.shadows.ShadowLooper;

/**
 * The server's wipe on the plain device with the agent's device admin active: "reset /w" tells the
 * server that the wipe command came and factory-resets the device (the reset command's wipe
 * switches, before its restart: a wipe schedules no reboot); a switch in the wrong case, or more
 * than four arguments, fail and wipe nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WipeScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void resetWithTheWipeSwitchWipesTheDevice() throws Exception {
        agent.enableAdmin();
        DevicePolicyManager dpm = (DevicePolicyManager) agent.get(Context.class).getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));
        ScriptService scripts = agent.get(ScriptService.class);

        // switches are exact: "/W" is no wipe (nor a restart type), and five arguments are too many
        assertEquals(ScriptResult.FAILED, scripts.execute("reset /W -delay 0"));
        assertEquals(ScriptResult.FAILED, scripts.execute("reset /w -delay 0 /p /f"));

        assertEquals(ScriptResult.OK_NEEDS_RESTART, scripts.execute("reset /w -delay 0"));
        for (int i = 0; i < 400 && (shadowOf(dpm).getWipeCalledTimes() == 0 || !sent.contains("Wipe command received")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(sent.toString(), sent.contains("Wipe command received"));
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
        // the rejected commands wiped nothing, and the wipe restarts no device
        PowerManager power = (PowerManager) agent.application().getSystemService(Context.POWER_SERVICE);
        assertEquals(0, shadowOf(power).getTimesRebooted());
    }
}

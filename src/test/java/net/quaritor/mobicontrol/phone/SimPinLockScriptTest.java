package net.quaritor.mobicontrol.phone;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * "restrict_sim_pin_change" on a Samsung device owner (SamsungBlockSimPinChangeModule): the SIM PIN
 * lock goes on and off through Knox's phone restriction policy; locking a locked SIM unlocks and
 * locks it again with the given PIN; a refusal fails the command and is reported to the server's
 * event log with Knox's reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SimPinLockScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSimPinLockGoesThroughKnox() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ScriptService scripts = agent.get(ScriptService.class);
        List<Message2> notices = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> { // keep the SIM PIN's entries
            if (String.valueOf(m.getExtras().<ds.message.EventLogMessage>getObject("message").getText()).startsWith("SIM PIN")) notices.add(m);
        });

        assertEquals("no PIN", ScriptResult.FAILED, scripts.execute("restrict_sim_pin_change 1"));
        assertEquals(ScriptResult.OK, scripts.execute("restrict_sim_pin_change 1 1234"));
        assertEquals("already locked", ScriptResult.OK, scripts.execute("restrict_sim_pin_change 1 1234"));
        assertEquals(ScriptResult.OK, scripts.execute("restrict_sim_pin_change 0 1234"));
        assertEquals("already unlocked", ScriptResult.FAILED, scripts.execute("restrict_sim_pin_change 0 1234"));
        for (int i = 0; i < 1000 && notices.size() != 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, notices.size());
        DsMessage notice = notices.get(0).getExtras().getObject("message");
        assertEquals("SIM PIN unlock failed: Error SIM PIN already unlocked", notice.getText());
    }
}

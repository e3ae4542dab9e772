package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's agent_online_heartbeat command on the plain device: "enable" keeps the heartbeat on
 * with its interval (minutes, kept in milliseconds) so the start brings it back; "disable" drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentOnlineHeartbeatScriptTest {
    private static final SettingsKey ENABLED = SettingsKey.of("AgentOnlineHeartBeat", "HeartbeatEnabled");
    private static final SettingsKey INTERVAL = SettingsKey.of("AgentOnlineHeartBeat", "HeartbeatInterval");

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void enableKeepsTheHeartbeatAndDisableDropsIt() {
        ScriptService scripts = agent.get(ScriptService.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);

        assertEquals(ScriptResult.OK, scripts.execute("agent_online_heartbeat enable 5"));
        assertEquals(Boolean.TRUE, settings.getValue(ENABLED).asBoolean().orNull());
        assertEquals(Long.valueOf(300_000L), settings.getValue(INTERVAL).asLong().orNull());

        // an unknown toggle fails and leaves the heartbeat as it was
        assertEquals(ScriptResult.FAILED, scripts.execute("agent_online_heartbeat pause"));
        assertEquals(Boolean.TRUE, settings.getValue(ENABLED).asBoolean().orNull());

        assertEquals(ScriptResult.OK, scripts.execute("agent_online_heartbeat DISABLE"));
        assertFalse(settings.getValue(ENABLED).asBoolean().isPresent());
        assertFalse(settings.getValue(INTERVAL).asLong().isPresent());
    }
}

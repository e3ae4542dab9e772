package commands;

import static org.junit.Assert.assertEquals;

import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "devrename" through the script service: the device name the agent reports is the quoted
 * argument; no argument, or an empty name, fails and keeps the name.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRenameScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void devrenameRenamesTheDevice() {
        ScriptService scripts = agent.get(ScriptService.class);
        ConnectionSettings settings = agent.get(ConnectionSettings.class);

        assertEquals(ScriptResult.OK, scripts.execute("devrename \"Lab tablet 7\""));
        assertEquals("Lab tablet 7", settings.getDeviceName().orNull());

        assertEquals(ScriptResult.FAILED, scripts.execute("devrename"));
        assertEquals(ScriptResult.FAILED, scripts.execute("devrename \"\""));
        assertEquals("Lab tablet 7", settings.getDeviceName().orNull());
    }
}

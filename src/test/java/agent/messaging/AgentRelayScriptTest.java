package agent.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * insideagent and outsideagent on an Android Enterprise device owner (its script command module): the
 * script line after the keyword runs as the agent's own command; the keyword alone fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class AgentRelayScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theRelayedLineRunsAsTheAgentsCommand() {
        ScriptService scripts = agent.get(ScriptService.class);
        File base = agent.application().getFilesDir();

        assertEquals(ScriptResult.OK, scripts.execute("insideagent mkdir \"" + base + "/inside\""));
        assertTrue(new File(base, "inside").isDirectory());
        assertEquals(ScriptResult.OK, scripts.execute("outsideagent mkdir \"" + base + "/outside\""));
        assertTrue(new File(base, "outside").isDirectory());
        assertEquals(ScriptResult.FAILED, scripts.execute("insideagent"));
        assertEquals(ScriptResult.FAILED, scripts.execute("outsideagent"));
    }
}

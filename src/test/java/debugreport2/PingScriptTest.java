package debugreport2;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's connectivity check: the mc_ping script command, bound at the start by the agent
 * module (app.agent.AgentModule on the plain device), answers OK whatever follows it; so does the
 * same module's __enroll (commands.NoOpCommand), which ignores its arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class PingScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void thePingCommandAnswersOk() {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("mc_ping"));
        assertEquals(ScriptResult.OK, scripts.execute("mc_ping 42 extra"));
        assertEquals(ScriptResult.OK, scripts.execute("__enroll"));
        assertEquals(ScriptResult.OK, scripts.execute("__enroll -s site -t tag"));
    }
}

package app.restrictions2;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "apply AgentSettings" refuses "prevent agent un-enrollment" until an authentication profile (an
 * admin password) has been pushed.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentSettingsApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void preventUnenrollmentNeedsAnAuthProfile() {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("apply AgentSettings"));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring AgentSettings PreventUnenrollment 1"));
        assertEquals(ScriptResult.FAILED, scripts.execute("apply AgentSettings"));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Auth adminpassword 5f4dcc3b"));
        assertEquals(ScriptResult.OK, scripts.execute("apply AgentSettings"));
    }
}

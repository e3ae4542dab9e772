package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.start.AgentStart;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's "apply" of a section reaches an agent that an administrator left in admin mode: the agent goes back
 * to user mode before the section is applied, so the policies hold again.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyAdminModeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anApplyReturnsTheAgentToUserMode() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        AdminModeManager adminMode = agent.get(AdminModeManager.class);
        assertEquals(ScriptResult.OK, scripts.execute("_adminmode on"));
        assertTrue(adminMode.isAdminMode());

        assertEquals(ScriptResult.OK, scripts.execute("apply startconnectiondetect"));
        ServerCheckInTest.await(() -> !adminMode.isAdminMode());
    }
}

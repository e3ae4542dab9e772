package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.script.ScriptService;
import app.script.ScriptResult;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server switches the started program into admin mode and back with the _adminmode script
 * command (AdminModeModule's manager, bound at the start with the auth modules).
 */
@RunWith(RobolectricTestRunner.class)
public class AdminModeScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAdminModeCommandEntersAndLeavesAdminMode() {
        ScriptService scripts = agent.get(ScriptService.class);
        AdminModeManager adminMode = agent.get(AdminModeManager.class);
        assertFalse(adminMode.isAdminMode());

        assertEquals(ScriptResult.OK, scripts.execute("_adminmode on"));
        assertTrue(adminMode.isAdminMode());
        // another state changes nothing; a missing state fails the command
        assertEquals(ScriptResult.OK, scripts.execute("_adminmode later"));
        assertTrue(adminMode.isAdminMode());
        assertEquals(ScriptResult.FAILED, scripts.execute("_adminmode"));

        assertEquals(ScriptResult.OK, scripts.execute("_adminmode OFF"));
        assertFalse(adminMode.isAdminMode());
    }
}

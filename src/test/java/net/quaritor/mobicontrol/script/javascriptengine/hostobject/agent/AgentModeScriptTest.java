package net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.AdminModeStorage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A script switches the agent's mode (mobicontrol.agent.enterAdminMode/enterUserMode): with no administrator
 * password configured admin mode is refused and the agent stays in user mode; with one, the agent enters
 * admin mode without asking for it, and the script takes it back to user mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentModeScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    @Test
    public void aScriptEntersAdminModeOnlyWhenAnAdminPasswordIsConfigured() throws Exception {
        AdminModeManager adminMode = agent.get(AdminModeManager.class);

        assertEquals("false", js("'' + mobicontrol.agent.enterAdminMode()"));
        assertFalse(adminMode.isAdminMode());

        agent.get(SettingsStorage.class).setValue(AdminModeStorage.AUTH_ADMIN_PASSWORD, StorageValue.of("s3cret"));
        assertEquals("true", js("'' + mobicontrol.agent.enterAdminMode()"));
        ServerCheckInTest.await(adminMode::isAdminMode);

        assertEquals("true", js("'' + mobicontrol.agent.enterUserMode()"));
        ServerCheckInTest.await(() -> !adminMode.isAdminMode());
    }
}

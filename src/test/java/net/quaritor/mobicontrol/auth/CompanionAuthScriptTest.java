package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.common.kickoff.services.CompanionEnrollmentTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Companion build of the agent (CompanionAuthModule, over the MDM auth module of Android 6.0 and
 * later): the server's "__setauth" only takes the device back to user mode, and "password_visibility"
 * shows or hides the lock pattern as it is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionEnrollmentTest.CompanionApplication.class)
public class CompanionAuthScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @SuppressWarnings("deprecation")
    @Test
    public void setAuthLeavesAdminModeAndPatternVisibilityFollowsTheCommand() {
        ScriptService scripts = agent.get(ScriptService.class);
        AdminModeManager adminMode = agent.get(AdminModeManager.class);
        assertEquals(ScriptResult.OK, scripts.execute("_adminmode on"));
        assertTrue(adminMode.isAdminMode());

        assertEquals(ScriptResult.OK, scripts.execute("__setauth"));
        assertFalse(adminMode.isAdminMode());

        assertEquals(ScriptResult.OK, scripts.execute("password_visibility 0"));
        assertEquals(0, Settings.Secure.getInt(agent.application().getContentResolver(),
                Settings.Secure.LOCK_PATTERN_VISIBLE, -1));
        assertEquals(ScriptResult.OK, scripts.execute("password_visibility 1"));
        assertEquals(1, Settings.Secure.getInt(agent.application().getContentResolver(),
                Settings.Secure.LOCK_PATTERN_VISIBLE, -1));
        // only 1 or 0, exactly one argument
        assertEquals(ScriptResult.FAILED, scripts.execute("password_visibility yes"));
        assertEquals(ScriptResult.FAILED, scripts.execute("password_visibility"));
        assertEquals(1, Settings.Secure.getInt(agent.application().getContentResolver(),
                Settings.Secure.LOCK_PATTERN_VISIBLE, -1));
    }
}

package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Key;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "__admin" on the platform-signed agent: the agent makes itself device administrator without asking the user,
 * and "__admin off" gives the rights up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class SilentAdminScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theScriptTurnsTheAgentsDeviceAdminOnAndOff() {
        ScriptService scripts = agent.get(ScriptService.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertFalse(dpm.isAdminActive(admin));

        assertEquals(ScriptResult.OK, scripts.execute("__admin"));
        assertTrue(dpm.isAdminActive(admin));
        assertEquals(ScriptResult.OK, scripts.execute("__admin"));

        assertEquals(ScriptResult.OK, scripts.execute("__admin OFF"));
        assertFalse(dpm.isAdminActive(admin));
    }
}

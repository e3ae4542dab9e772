package agent.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Key;

import app.script.ScriptResult;
import app.script.ScriptService;
import commands.LockScreenScriptTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * uninstall_agent on the platform-signed agent (ScriptCommandModule): the user is taken to the home
 * screen in a task of its own, and the agent gives up its device administrator rights on its way out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LockScreenScriptTest.PlatformSigned.class)
public class UninstallAgentScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAgentShowsHomeAndGivesUpAdmin() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        ShadowApplication app = shadowOf(agent.application());
        while (app.getNextStartedActivity() != null) {
            // the start's own screens are not this command's
        }

        assertEquals(ScriptResult.OK, scripts.execute("uninstall_agent"));

        Intent home = null;
        for (Intent started = app.getNextStartedActivity(); started != null; started = app.getNextStartedActivity()) {
            if (started.hasCategory(Intent.CATEGORY_HOME)) {
                home = started;
            }
        }
        assertNotNull(home);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0);
        long end = System.currentTimeMillis() + 20_000;
        while (dpm.isAdminActive(admin) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(dpm.isAdminActive(admin));
    }
}

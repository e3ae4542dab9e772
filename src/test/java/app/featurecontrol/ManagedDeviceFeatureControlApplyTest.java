package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.UserManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fully managed device's feature control (the managed device chain, "feature-control" on Android
 * Enterprise): "apply featurecontrol" brings the device's user restrictions to what the DeviceFeature
 * section says, and the debug agent's "__afw_user_restriction" adds and clears one by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = AdminUserRestrictionsShadow.class)
public class ManagedDeviceFeatureControlApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private UserManager users() {
        return (UserManager) agent.application().getSystemService(Context.USER_SERVICE);
    }

    /** The apply runs on its own thread: each script's effect is waited for. */
    @Test
    public void applyFeatureControlSetsAndLiftsTheUserRestriction() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        agent.awaitPipeline();
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAppManagement 1\napply featurecontrol"));
        ServerCheckInTest.await(() -> users().hasUserRestriction(UserManager.DISALLOW_APPS_CONTROL));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAppManagement 0\napply featurecontrol"));
        ServerCheckInTest.await(() -> !users().hasUserRestriction(UserManager.DISALLOW_APPS_CONTROL));
    }

    @Test
    public void afwUserRestrictionAddsAndClearsTheNamedRestriction() {
        ScriptService scripts = agent.get(ScriptService.class);
        // a debug agent (a debuggable build), the only one that takes the command
        agent.application().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(ScriptResult.OK, scripts.execute("__afw_user_restriction add " + UserManager.DISALLOW_CONFIG_DATE_TIME));
        assertTrue(users().hasUserRestriction(UserManager.DISALLOW_CONFIG_DATE_TIME));

        assertEquals(ScriptResult.OK, scripts.execute("__afw_user_restriction remove " + UserManager.DISALLOW_CONFIG_DATE_TIME));
        assertFalse(users().hasUserRestriction(UserManager.DISALLOW_CONFIG_DATE_TIME));

        // neither "add" nor "remove" (the match is exact), or no restriction named: nothing changes
        assertEquals(ScriptResult.FAILED, scripts.execute("__afw_user_restriction Add " + UserManager.DISALLOW_CONFIG_DATE_TIME));
        assertEquals(ScriptResult.FAILED, scripts.execute("__afw_user_restriction add"));
        assertFalse(users().hasUserRestriction(UserManager.DISALLOW_CONFIG_DATE_TIME));
    }
}

package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * FeatureControlPolicy's part in the agent's lifecycle on a fully managed device, with the DeviceFeature section's
 * DisableAirplaneMode (the user restriction) in force: when the platform asks the agent's device admin to be
 * disabled, the features are rolled back (the restriction lifted, the section kept); when the server unenrols the
 * agent, they are wiped (the restriction lifted and the section cleared).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class FeatureControlLifecycleTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The section's DisableAirplaneMode written by script and applied as FeatureControlPolicy applies the section. */
    private UserManager disableAirplaneMode() {
        UserManager users = (UserManager) agent.application().getSystemService(Context.USER_SERVICE);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                "writeprivateprofstring DeviceFeature DisableAirplaneMode 1"));
        agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class))
                .forEach(features::refreshFeature);
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE));
        return users;
    }

    @Test
    public void aRequestToDisableTheAdminLiftsTheRestrictions() throws Exception {
        UserManager users = disableAirplaneMode();

        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        agent.application().sendBroadcast(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();

        ServerCheckInTest.await(() -> !users.hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE));
        assertEquals("1", agent.get(DeviceFeatureStorage.class).getStringValue("DisableAirplaneMode"));
    }

    @Test
    public void anUnenrolledAgentWipesTheRestrictions() throws Exception {
        UserManager users = disableAirplaneMode();

        // The server's "__agentwipe": the agent asks its control service to unenrol, which the service does.
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__agentwipe"));
        Intent unenrol = null;
        for (int i = 0; i < 1000 && unenrol == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(agent.application()).getNextStartedService();
            if (started != null && "UNENROLL_AGENT".equals(started.getStringExtra("params"))) {
                unenrol = started;
            } else if (started == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull(unenrol);
        ServiceController<AndroidMobiControlService> service =
                Robolectric.buildService(AndroidMobiControlService.class, unenrol).create().startCommand(0, 1);

        ServerCheckInTest.await(() -> !users.hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE)
                && agent.get(DeviceFeatureStorage.class).getStringValue("DisableAirplaneMode").isEmpty());
        service.destroy();
    }
}

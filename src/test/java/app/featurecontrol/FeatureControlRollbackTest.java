package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * When the platform asks the agent's device admin to be disabled, the admin receiver has the features rolled back:
 * FeatureControlPolicy lifts every restriction of its feature set (here the DeviceFeature section's
 * DisableAirplaneMode, the user restriction on this fully managed device), and the section stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class FeatureControlRollbackTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRequestToDisableTheAdminLiftsTheRestrictions() throws Exception {
        UserManager users = (UserManager) agent.application().getSystemService(Context.USER_SERVICE);
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAirplaneMode 1"));
        // applied as FeatureControlPolicy applies the section
        agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class))
                .forEach(features::refreshFeature);
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE));

        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        agent.application().sendBroadcast(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();

        ServerCheckInTest.await(() -> !users.hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE));
        assertEquals("1", agent.get(DeviceFeatureStorage.class).getStringValue("DisableAirplaneMode"));
    }
}

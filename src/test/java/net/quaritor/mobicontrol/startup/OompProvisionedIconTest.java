package net.quaritor.mobicontrol.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On an organisation-owned device, once Android has provisioned the work profile it tells the agent of the
 * system user (the personal side): that agent hides its launcher icon; on another device the broadcast
 * changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class OompProvisionedIconTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theProvisionedWorkProfileHidesThePersonalAgentsIcon() {
        agent.injector();
        PackageManager packages = agent.application().getPackageManager();
        ComponentName launcher = new ComponentName(agent.application(), SplashActivity.class);
        Intent provisioned = new Intent(DevicePolicyManager.ACTION_MANAGED_PROFILE_PROVISIONED)
                .setPackage(agent.application().getPackageName());

        agent.application().sendBroadcast(provisioned);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packages.getComponentEnabledSetting(launcher));

        shadowOf(agent.application().getSystemService(DevicePolicyManager.class)).setOrganizationOwnedDeviceWithManagedProfile(true);
        agent.application().sendBroadcast(provisioned);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(launcher));
    }
}

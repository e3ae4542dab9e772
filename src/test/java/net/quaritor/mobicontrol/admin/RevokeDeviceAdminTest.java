package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * revoke_device_admin: on a device owner with the agent's enterprise plug-in (1.25, signed with
 * the platform key and running with the system uid) the server removes another app's device admin
 * by script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RevokeDeviceAdminTest.PluginDeviceOwnerApplication.class)
public class RevokeDeviceAdminTest {
    private static final String OTHER_APP = "com.example.otheradmin";

    public static class PluginDeviceOwnerApplication extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            ShadowPackageManager packages = shadowOf(getPackageManager());
            Signature platformKey = new Signature("0a0b0c0d");
            PackageInfo platform = new PackageInfo();
            platform.packageName = "android";
            platform.signatures = new Signature[] {platformKey};
            packages.installPackage(platform);
            PackageInfo plugin = new PackageInfo();
            plugin.packageName = "net.quaritor.mobicontrol.enterprise";
            plugin.versionCode = 125_000_000;
            plugin.sharedUserId = "android.uid.system";
            plugin.signatures = new Signature[] {platformKey};
            packages.installPackage(plugin);
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServerRevokesAnotherAppsDeviceAdmin() {
        ScriptService scripts = agent.get(ScriptService.class);
        ComponentName otherAdmin = installActiveAdmin(OTHER_APP);
        DevicePolicyManager devicePolicyManager = devicePolicyManager();

        assertEquals(ScriptResult.OK, scripts.execute("revoke_device_admin " + OTHER_APP));
        assertFalse(devicePolicyManager.isAdminActive(otherAdmin));

        // nothing to revoke any more, the agent's own packages are refused, one package a call
        assertEquals(ScriptResult.FAILED, scripts.execute("revoke_device_admin " + OTHER_APP));
        ComponentName ownPlugin = installActiveAdmin("net.quaritor.mobicontrol.helper");
        assertEquals(ScriptResult.FAILED, scripts.execute("revoke_device_admin net.quaritor.mobicontrol.helper"));
        assertTrue(devicePolicyManager.isAdminActive(ownPlugin));
        assertEquals(ScriptResult.FAILED, scripts.execute("revoke_device_admin"));
        assertTrue(devicePolicyManager.isAdminActive(new ComponentName(agent.application(), DeviceAdminAdapter.class)));
    }

    private DevicePolicyManager devicePolicyManager() {
        return (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private ComponentName installActiveAdmin(String packageName) {
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = packageName;
        receiver.name = packageName + ".AdminReceiver";
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        receiver.applicationInfo = app.applicationInfo;
        app.receivers = new ActivityInfo[] {receiver};
        shadowOf(agent.application().getPackageManager()).installPackage(app);
        ComponentName admin = new ComponentName(packageName, receiver.name);
        shadowOf(devicePolicyManager()).setActiveAdmin(admin);
        return admin;
    }
}

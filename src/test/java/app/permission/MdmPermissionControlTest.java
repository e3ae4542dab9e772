package app.permission;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Runtime permission control on a device with the agent's enterprise plug-in (MDM 1.25, system
 * uid): the legacy handler grants the agent's missing runtime permissions itself through the
 * package manager once the device's configuration is ready.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MdmPermissionControlTest.PluginDeviceApplication.class)
public class MdmPermissionControlTest {

    public static class PluginDeviceApplication extends EnterpriseApplication {
        @Override
        public void onCreate() {
            ShadowPackageManager packages = shadowOf(getPackageManager());
            Signature platformKey = new Signature("0a0b0c0d");
            PackageInfo platform = new PackageInfo();
            platform.packageName = "android";
            platform.signatures = new Signature[] {platformKey};
            platform.applicationInfo = applicationInfo(platform.packageName);
            packages.installPackage(platform);
            PackageInfo plugin = new PackageInfo();
            plugin.packageName = "net.quaritor.mobicontrol.enterprise";
            plugin.versionCode = 125_000_000;
            plugin.sharedUserId = "android.uid.system";
            plugin.signatures = new Signature[] {platformKey};
            plugin.applicationInfo = applicationInfo(plugin.packageName);
            packages.installPackage(plugin);
            PermissionInfo phoneState = new PermissionInfo();
            phoneState.name = Manifest.permission.READ_PHONE_STATE;
            phoneState.packageName = "android";
            phoneState.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            packages.addPermissionInfo(phoneState);
            PackageInfo agent = packages.getInternalMutablePackageInfo(getPackageName());
            agent.requestedPermissions = new String[] {Manifest.permission.READ_PHONE_STATE};
            agent.requestedPermissionsFlags = new int[] {0};
            super.onCreate();
        }

        private static ApplicationInfo applicationInfo(String packageName) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = packageName;
            info.sourceDir = "/system/app/" + packageName + "/base.apk";
            return info;
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void missingPermissionsAreGrantedOnDeviceReady() throws Exception {
        assertTrue(agent.get(PermissionState.class) instanceof LegacyPermissionHandler);
        agent.get(MessageBus.class).sendMessage(ServerCheckInTest.deviceConfigReady());
        PackageManager packageManager = agent.application().getPackageManager();
        long end = System.nanoTime() + 20_000_000_000L;
        boolean granted = false;
        while (!granted && System.nanoTime() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            PackageInfo info = packageManager.getPackageInfo(agent.application().getPackageName(), PackageManager.GET_PERMISSIONS);
            granted = (info.requestedPermissionsFlags[0] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
            Thread.sleep(20);
        }
        assertTrue("READ_PHONE_STATE granted", granted);
    }
}

package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.mdm.MdmServiceClient;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * A device owner with the agent's enterprise plug-in at MDM 2.2: "batteryoptimize" (Mdm22ElvoNiaModule) goes
 * through the plug-in's battery optimization policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Mdm22BatteryOptimizeTest.Mdm22Device.class)
public class Mdm22BatteryOptimizeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The device owner, with the platform-signed plug-in 2.2 installed under the system uid. */
    public static class Mdm22Device extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            ShadowPackageManager packages = shadowOf(getPackageManager());
            Signature platformKey = new Signature("0a0b0c0d");
            packages.installPackage(packageInfo("android", 0, platformKey));
            PackageInfo plugin = packageInfo("net.quaritor.mobicontrol.enterprise", 202_000_000, platformKey);
            plugin.sharedUserId = "android.uid.system";
            packages.installPackage(plugin);
        }

        public static PackageInfo packageInfo(String packageName, int versionCode, Signature key) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionCode = versionCode;
            info.signatures = new Signature[] {key};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.sourceDir = "/system/app/" + packageName + "/base.apk";
            return info;
        }
    }

    @Test
    public void batteryOptimizeGoesToThePlugin() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        MdmServiceClient plugin = agent.get(MdmServiceClient.class);

        assertEquals(ScriptResult.OK, scripts.execute("batteryoptimize disable com.example.app"));
        assertTrue(plugin.isBatteryOptimizationExempt("com.example.app"));

        assertEquals(ScriptResult.OK, scripts.execute("batteryoptimize allow com.example.app"));
        assertFalse(plugin.isBatteryOptimizationExempt("com.example.app"));
    }
}

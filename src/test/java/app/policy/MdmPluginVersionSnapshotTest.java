package app.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.battery.Mdm22BatteryOptimizeTest.Mdm22Device;
import device.snapshot.SnapshotStream;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * A device owner with the agent's enterprise plug-in (signed with the platform key): the start detects the plug-in's
 * MDM and the snapshot's "MdmPluginVersion" is the plug-in's full version, read off its version code two digits a
 * part (major, minor, patch) and four for the build: 125030004 is 1.25.3.4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MdmPluginVersionSnapshotTest.PluginApplication.class)
public class MdmPluginVersionSnapshotTest {
    public static class PluginApplication extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            super.prepareDevice();
            ShadowPackageManager packages = shadowOf(getPackageManager());
            Signature platformKey = new Signature("0a0b0c0d");
            packages.installPackage(Mdm22Device.packageInfo("android", 0, platformKey));
            PackageInfo plugin =
                    Mdm22Device.packageInfo("net.quaritor.mobicontrol.enterprise", 125_030_004, platformKey);
            plugin.sharedUserId = "android.uid.system";
            packages.installPackage(plugin);
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSnapshotCarriesThePluginsFullVersion() {
        assertEquals("1.25.3.4", agent.get(SnapshotStream.class).getItems().getString("MdmPluginVersion"));
    }
}

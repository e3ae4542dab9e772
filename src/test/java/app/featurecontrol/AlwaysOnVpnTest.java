package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Always-on VPN on a fully managed device (Android 14 up: the always-on-vpn module's
 * AlwaysOnVpnPolicy2): the DeviceFeature section names the VPN client and whether connections
 * without VPN are blocked, and the feature set's always-on VPN step sets them on the device owner's
 * policy manager; an empty client turns always-on VPN off. The set is walked as the feature
 * control policy walks it (its apply keyword waits for the admin mode manager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = AlwaysOnVpnShadow.class)
public class AlwaysOnVpnTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSectionsVpnClientIsSetAlwaysOn() {
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        PackageInfo vpnClient = new PackageInfo();
        vpnClient.packageName = "com.example.vpn";
        shadowOf(agent.application().getPackageManager()).installPackage(vpnClient);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);

        // a client that is not installed is refused by the device: nothing is set
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature EnableAlwaysOnVpn com.example.missing"));
        featureSet.forEach(features::refreshFeature);
        assertNull(dpm.getAlwaysOnVpnPackage(admin));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature EnableAlwaysOnVpn com.example.vpn\n"
                + "writeprivateprofstring DeviceFeature BlockConnectionsWithoutVPN 1"));
        featureSet.forEach(features::refreshFeature);
        assertEquals("com.example.vpn", dpm.getAlwaysOnVpnPackage(admin));
        assertTrue(dpm.isAlwaysOnVpnLockdownEnabled(admin));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature EnableAlwaysOnVpn \"\""));
        featureSet.forEach(features::refreshFeature);
        assertNull(dpm.getAlwaysOnVpnPackage(admin));
    }
}

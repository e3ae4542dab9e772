package firewall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The server unenrols a device owner ("__agentwipe") whose firewall made the VPN client always-on in lockdown: the
 * firewall's agent-wipe listener turns the always-on VPN off and clears the Firewall section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = AlwaysOnVpnShadow.class)
public class FirewallUnenrolTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUnenrolledAgentTurnsTheAlwaysOnVpnOff() throws Exception {
        Context context = agent.get(Context.class);
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo vpn = new PackageInfo();
        vpn.packageName = "com.example.vpnclient";
        vpn.applicationInfo = new ApplicationInfo();
        vpn.applicationInfo.packageName = vpn.packageName;
        vpn.applicationInfo.enabled = true;
        packages.installPackage(vpn);
        ComponentName tunnel = new ComponentName(vpn.packageName, vpn.packageName + ".Tunnel");
        packages.addServiceIfNotPresent(tunnel);
        packages.addIntentFilterForService(tunnel, new IntentFilter("android.net.VpnService"));
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Firewall", "Type"), StorageValue.of("Generic"));
        settings.setValue(SettingsKey.of("Firewall", "Rules"), StorageValue.of("Allow"));
        settings.setValue(SettingsKey.of("Firewall", "Allow0"), StorageValue.of("com.example.mail;all;*"));
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("apply Firewall"));
        agent.awaitPipeline();
        AlwaysOnVpnShadow dpm = Shadow.extract(context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        assertEquals("com.example.vpnclient", dpm.alwaysOnPackage);

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        ServerCheckInTest.await(() -> dpm.alwaysOnPackage == null
                && !settings.getValue(SettingsKey.of("Firewall", "Type")).getString().isPresent());
        service.destroy();
    }
}

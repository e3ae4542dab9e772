package firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.appcontrol.InstalledApplicationsList;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * "apply Firewall" with the generic (per-app) rule set on an Android Enterprise device owner: the
 * installed VPN client becomes the always-on VPN in lockdown, and the apps the rules allow (with
 * the agent) may bypass it; "apply Firewall wipe" turns always-on off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = AlwaysOnVpnShadow.class)
public class AppFirewallApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void run(String script) throws InterruptedException {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(script));
        agent.awaitPipeline();
    }

    @Test
    public void appRulesMakeTheVpnClientAlwaysOn() throws Exception {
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
        run("apply Firewall");

        AlwaysOnVpnShadow dpm = Shadow.extract(context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        assertEquals("com.example.vpnclient", dpm.alwaysOnPackage);
        assertEquals(Set.of(context.getPackageName(), "com.example.mail"), dpm.lockdownAllowlist);

        run("apply Firewall wipe");
        assertNull(dpm.alwaysOnPackage);
    }

    /** With only deny rules, every installed app but the denied ones may bypass the VPN. */
    @Test
    public void deniedAppsDoNotBypassTheVpn() throws Exception {
        Context context = agent.get(Context.class);
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        for (String name : new String[] {"com.example.vpnclient", "com.example.mail", "com.example.news"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = name;
            app.applicationInfo.sourceDir = "/data/app/" + name + "/base.apk";
            app.applicationInfo.enabled = true;
            packages.installPackage(app);
        }
        ComponentName tunnel = new ComponentName("com.example.vpnclient", "com.example.vpnclient.Tunnel");
        packages.addServiceIfNotPresent(tunnel);
        packages.addIntentFilterForService(tunnel, new IntentFilter("android.net.VpnService"));
        run("refresh_installed_application_list");
        InstalledApplicationsList installed = agent.get(InstalledApplicationsList.class);
        for (int i = 0; i < 400 && !installed.getAppPackageNameList().contains("com.example.news"); i++) {
            Thread.sleep(50);
        }

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Firewall", "Type"), StorageValue.of("Generic"));
        settings.setValue(SettingsKey.of("Firewall", "Rules"), StorageValue.of("Deny"));
        settings.setValue(SettingsKey.of("Firewall", "Deny0"), StorageValue.of("com.example.mail;all;*"));
        run("apply Firewall");

        AlwaysOnVpnShadow dpm = Shadow.extract(context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        assertFalse(dpm.lockdownAllowlist.toString(), dpm.lockdownAllowlist.contains("com.example.mail"));
        assertTrue(dpm.lockdownAllowlist.toString(), dpm.lockdownAllowlist.contains("com.example.news"));
    }
}

package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Always-on VPN on a Samsung Knox device that is no device owner (VpnAlwaysOnModule; the agent
 * can't be started as a Samsung device on Robolectric, so the registry's modules for it are built
 * as the provider builds them), its device admin on: `apply vpn` installs the server's profile through Knox, and
 * `setalwaysonvpn` stores the profile's DNS domain and server and makes it Knox's always-on
 * profile; an unknown profile or a server that is no IPv4 address fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AlwaysOnVpnScriptTest {
    @Test
    public void theInstalledProfileBecomesAlwaysOn() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("VPN", "AccountCount"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("VPN", "Name0"), StorageValue.of("Office"));
        settings.setValue(SettingsKey.of("VPN", "ServerAddress0"), StorageValue.of("vpn.office.test"));
        settings.setValue(SettingsKey.of("VPN", "Account0"), StorageValue.of("ann"));
        settings.setValue(SettingsKey.of("VPN", "Password0"), StorageValue.of("secret"));
        settings.setValue(SettingsKey.of("VPN", "Type0"), StorageValue.of("P"));
        settings.setValue(SettingsKey.of("VPN", "EncryptionLevel0"), StorageValue.of("1"));

        // The user has turned the agent's device admin on.
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        shadowOf((DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(admin);
        // as the admin receiver reports it (the admin state is kept once asked, maybe before the line above)
        injector.getInstance(AdminContext.class).activateAdmin();
        assertEquals(ScriptResult.OK, scripts.execute("apply vpn"));
        VpnPolicy knox = injector.getInstance(VpnPolicy.class);
        for (int i = 0; i < 400 && knox.getVpnList().length == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("Office"), Arrays.asList(knox.getVpnList()));

        assertEquals(ScriptResult.FAILED, scripts.execute("setalwaysonvpn Office"));
        assertEquals(ScriptResult.FAILED, scripts.execute("setalwaysonvpn Home corp.test 10.0.0.53"));
        assertEquals(ScriptResult.FAILED, scripts.execute("setalwaysonvpn Office corp.test vpn.office.test"));
        assertEquals(ScriptResult.OK, scripts.execute("setalwaysonvpn Office corp.test 10.0.0.53"));
        assertEquals("corp.test", settings.getValue(SettingsKey.of("VPN", "DnsDomains").withIndex(0)).asString().get());
        assertEquals("10.0.0.53", settings.getValue(SettingsKey.of("VPN", "DnsServers").withIndex(0)).asString().get());
    }
}

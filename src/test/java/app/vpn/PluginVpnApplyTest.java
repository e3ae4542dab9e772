package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.permission.MdmPermissionControlTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "apply vpn" on a device with the agent's enterprise plug-in (MDM 1.25): the stored PPTP profile
 * goes into the plug-in's VPN profile store; "apply vpn wipe" takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MdmPermissionControlTest.PluginDeviceApplication.class)
public class PluginVpnApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void run(String script) throws InterruptedException {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(script));
        agent.awaitPipeline();
    }

    @Test
    public void applyVpnOnThePluginDevice() throws Exception {
        // The user turns the agent's device admin on: Android tells the agent's admin receiver.
        agent.enableAdmin();

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("VPN", "AccountCount"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("VPN", "Name0"), StorageValue.of("Office"));
        settings.setValue(SettingsKey.of("VPN", "ServerAddress0"), StorageValue.of("vpn.office.test"));
        settings.setValue(SettingsKey.of("VPN", "Domain0"), StorageValue.of("CORP"));
        settings.setValue(SettingsKey.of("VPN", "Account0"), StorageValue.of("ann"));
        settings.setValue(SettingsKey.of("VPN", "Password0"), StorageValue.of("secret"));
        settings.setValue(SettingsKey.of("VPN", "Type0"), StorageValue.of("P"));
        settings.setValue(SettingsKey.of("VPN", "EncryptionLevel0"), StorageValue.of("1"));

        VpnProfileManager profiles = agent.get(VpnProfileManager.class);
        assertTrue(profiles instanceof StandardVpnProvider);
        run("apply vpn");
        assertEquals(java.util.List.of("Office"), new java.util.ArrayList<>(profiles.getAdminProfileNames()));

        run("apply vpn wipe");
        assertTrue(profiles.getAdminProfileNames().isEmpty());
    }
}

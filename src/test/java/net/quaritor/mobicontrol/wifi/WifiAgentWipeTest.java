package net.quaritor.mobicontrol.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.feature.Feature;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The server unenrols the agent ("__agentwipe"): the agent's wipe ("agentWipe") reaches the Wi-Fi
 * feature, which forgets the networks of the profiles it configured.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAgentWipeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void unenrollingTheAgentForgetsItsWifiProfiles() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret123"));
        agent.get(Feature.class).apply();
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        assertEquals(1, wifiManager.getConfiguredNetworks().size());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 20_000;
        while (!wifiManager.getConfiguredNetworks().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }
}

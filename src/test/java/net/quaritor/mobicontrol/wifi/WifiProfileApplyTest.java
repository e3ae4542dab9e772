package net.quaritor.mobicontrol.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.feature.Feature;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.List;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Wi-Fi profile the server stored in the agent's "Wifi" settings section is applied by the
 * started program's Wi-Fi feature: the network becomes a configured network of the platform, and
 * a later apply with the remove flag forgets it. From API 33 the profile's "disable MAC
 * randomization" flag gives the network the device's own MAC address.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiProfileApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theStoredProfileIsAppliedAndRemoved() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret123"));
        settings.setValue(SettingsKey.of("Wifi", "DisableMacRandomization").withIndex(0), StorageValue.of(1));

        Feature feature = agent.get(Feature.class);
        assertTrue(feature instanceof WiFiProcessor);
        feature.apply();

        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"Corp\"", networks.get(0).SSID);
        assertEquals("\"secret123\"", networks.get(0).preSharedKey);
        assertEquals(WifiConfiguration.RANDOMIZATION_NONE, networks.get(0).getMacRandomizationSetting());

        settings.setValue(SettingsKey.of("Wifi", "Remove"), StorageValue.of(true));
        feature.apply();
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }
}

package net.quaritor.mobicontrol.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * The profile's AutoConnect flag decides whether the platform is asked to join the network once
     * it is configured (WifiManager.enableNetwork's attemptConnect): a profile without it is only
     * enabled, one with AutoConnect 1 is joined.
     */
    @Test
    public void theProfilesAutoConnectFlagDecidesWhetherTheNetworkIsJoined() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret123"));
        Feature feature = agent.get(Feature.class);
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);

        feature.apply();
        int corp = wifiManager.getConfiguredNetworks().get(0).networkId;
        assertEquals(Integer.valueOf(corp), shadowOf(wifiManager).getLastEnabledNetwork().first);
        assertEquals(Boolean.FALSE, shadowOf(wifiManager).getLastEnabledNetwork().second);

        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(1), StorageValue.of("Lab"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(1), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(1), StorageValue.of("secret456"));
        settings.setValue(SettingsKey.of("Wifi", "AutoConnect").withIndex(1), StorageValue.of(1));
        feature.apply();
        int lab = wifiManager.getConfiguredNetworks().stream()
                .filter(network -> "\"Lab\"".equals(network.SSID)).findFirst().get().networkId;
        assertEquals(Integer.valueOf(lab), shadowOf(wifiManager).getLastEnabledNetwork().first);
        assertEquals(Boolean.TRUE, shadowOf(wifiManager).getLastEnabledNetwork().second);
    }

    /**
     * A profile the server drops from the section (the next apply's list lacks its SSID) is
     * forgotten by the device; the profile it keeps stays configured.
     */
    @Test
    public void aProfileTheServerDropsIsForgotten() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret123"));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(1), StorageValue.of("Lab"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(1), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(1), StorageValue.of("secret456"));
        Feature feature = agent.get(Feature.class);
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        feature.apply();
        assertEquals(2, wifiManager.getConfiguredNetworks().size());

        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Lab"));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret456"));
        feature.apply();
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"Lab\"", networks.get(0).SSID);
    }
}

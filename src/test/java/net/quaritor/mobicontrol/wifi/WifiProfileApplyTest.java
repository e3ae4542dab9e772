package net.quaritor.mobicontrol.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.feature.Feature;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.ds.message.DsMessage;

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

    private static WifiConfiguration network(WifiManager wifiManager, String ssid) {
        return wifiManager.getConfiguredNetworks().stream()
                .filter(network -> ("\"" + ssid + "\"").equals(network.SSID)).findFirst().orElse(null);
    }

    /**
     * WEP and open profiles (security 1 and 0): a WEP key of 10 hex digits is the network's first
     * key as it is, any other key goes in quotes (a passphrase), with open and shared authentication
     * and no key management; an open profile's network has no key management and no key.
     */
    @Test
    public void wepAndOpenProfilesBecomeTheirNetworks() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(3));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Hex"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("0a1b2c3d4e"));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(1), StorageValue.of("Word"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(1), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(1), StorageValue.of("abcde"));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(2), StorageValue.of("Guest"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(2), StorageValue.of(0));
        agent.get(Feature.class).apply();

        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        assertEquals(3, wifiManager.getConfiguredNetworks().size());
        WifiConfiguration hex = network(wifiManager, "Hex");
        assertEquals("0a1b2c3d4e", hex.wepKeys[0]);
        assertEquals(0, hex.wepTxKeyIndex);
        assertTrue(hex.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(hex.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
        assertEquals("\"abcde\"", network(wifiManager, "Word").wepKeys[0]);
        WifiConfiguration guest = network(wifiManager, "Guest");
        assertEquals(1, guest.allowedKeyManagement.cardinality());
        assertTrue(guest.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(guest.wepKeys[0]);
        assertNull(guest.preSharedKey);
    }

    /**
     * A profile whose password is still encrypted (the ";!@" prefix) is not applied: the server's
     * event log hears that the password could not be decrypted, the network the profile gave
     * before stays as it was (its SSID is still the server's), and the other profiles are applied.
     */
    @Test
    public void aProfileWithAnEncryptedPasswordIsSkippedAndKept() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret123"));
        Feature feature = agent.get(Feature.class);
        feature.apply();
        List<String> logged = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> logged.add(((DsMessage) message.getExtras().getObject("message")).getText()));

        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of(";!@c2VjcmV0NDU2"));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(1), StorageValue.of("Lab"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(1), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(1), StorageValue.of("secret456"));
        feature.apply();

        ServerCheckInTest.await(() -> logged.contains("Could not decrypt the Wi-Fi password"));
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        assertEquals(2, wifiManager.getConfiguredNetworks().size());
        assertEquals("\"secret123\"", network(wifiManager, "Corp").preSharedKey);
        assertEquals("\"secret456\"", network(wifiManager, "Lab").preSharedKey);
    }
}

package wifi.extensions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.feature.Feature;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import wifi.WifiExtensionsSettings;

/**
 * "apply wifiExtensions" on the plain device: with a reconnect scan interval set, the agent takes as
 * its preferred network the Wi-Fi profile in sight with the first priority (a profile out of sight or
 * with priority 0 is passed over).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiExtensionsApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static void storeProfile(SettingsStorage settings, int index, String ssid, int priority) {
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(index), StorageValue.of(ssid));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(index), StorageValue.of(0));
        settings.setValue(SettingsKey.of("Wifi", "Priority").withIndex(index), StorageValue.of(priority));
    }

    private static ScanResult inSight(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    @Test
    public void thePreferredNetworkIsTheFirstPriorityProfileInSight() throws Exception {
        PreferredSsidState.instance.reset();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(4));
        storeProfile(settings, 0, "Lobby", 0);
        storeProfile(settings, 1, "Corp", 2);
        storeProfile(settings, 2, "Remote", 1);
        storeProfile(settings, 3, "Lab", 3);
        settings.setValue(WifiExtensionsSettings.getReconnectScanIntervalKey(), StorageValue.of(30));

        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<>();
        scan.add(inSight("Lab"));
        scan.add(inSight("Lobby"));
        scan.add(inSight("Corp"));
        shadowOf(wifiManager).setScanResults(scan);

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply wifiExtensions"));
        ServerCheckInTest.await(() -> !PreferredSsidState.instance.getPreferredSsid().isEmpty());
        assertEquals("Corp", PreferredSsidState.instance.getPreferredSsid());
    }

    /**
     * Of two profiles in sight with the same priority, the one the server assigned first is the
     * preferred network (the profiles' ProfileAssignmentTime, ISO 8601 in UTC), whatever their order.
     */
    @Test
    public void ofEqualPrioritiesTheEarlierAssignedProfileIsPreferred() throws Exception {
        PreferredSsidState.instance.reset();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(2));
        storeProfile(settings, 0, "Corp", 1);
        settings.setValue(SettingsKey.of("Wifi", "ProfileAssignmentTime").withIndex(0), StorageValue.of("2026-03-02T09:00:00.000Z"));
        storeProfile(settings, 1, "Lab", 1);
        settings.setValue(SettingsKey.of("Wifi", "ProfileAssignmentTime").withIndex(1), StorageValue.of("2026-03-01T17:30:00.000Z"));
        settings.setValue(WifiExtensionsSettings.getReconnectScanIntervalKey(), StorageValue.of(30));
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<>();
        scan.add(inSight("Corp"));
        scan.add(inSight("Lab"));
        shadowOf(wifiManager).setScanResults(scan);

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply wifiExtensions"));
        ServerCheckInTest.await(() -> !PreferredSsidState.instance.getPreferredSsid().isEmpty());
        assertEquals("Lab", PreferredSsidState.instance.getPreferredSsid());
    }

    /**
     * A Wi-Fi network comes up (the platform's network callback, which the profiles' apply registers
     * once a profile has a priority) while the device is on a network of none of the profiles: the
     * agent leaves it and has the platform join the first priority profile in sight.
     */
    @Test
    public void joiningAnotherNetworkMovesTheDeviceToThePreferredProfile() throws Exception {
        PreferredSsidState.instance.reset();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(2));
        storeProfile(settings, 0, "Lab", 2);
        storeProfile(settings, 1, "Corp", 1);
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<>();
        scan.add(inSight("Guest"));
        scan.add(inSight("Lab"));
        scan.add(inSight("Corp"));
        shadowOf(wifiManager).setScanResults(scan);
        agent.get(Feature.class).apply();
        int corp = wifiManager.getConfiguredNetworks().stream()
                .filter(network -> "\"Corp\"".equals(network.SSID)).findFirst().get().networkId;

        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder().setSsid("Guest".getBytes(StandardCharsets.UTF_8)).build());
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        int heard = 0;
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (callback.getClass().getEnclosingClass() == WifiNetworkEventObserver.class) {
                callback.onAvailable(connectivity.getActiveNetwork());
                heard++;
            }
        }

        assertEquals(1, heard);
        assertEquals("Corp", PreferredSsidState.instance.getPreferredSsid());
        assertEquals(Integer.valueOf(corp), shadowOf(wifiManager).getLastEnabledNetwork().first);
        assertEquals(Boolean.TRUE, shadowOf(wifiManager).getLastEnabledNetwork().second);
    }
}

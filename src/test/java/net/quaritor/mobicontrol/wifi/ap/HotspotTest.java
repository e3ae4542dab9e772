package net.quaritor.mobicontrol.wifi.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.samsung.android.knox.net.wifi.WifiPolicy;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The hotspot on the plain device: "apply WifiAp" gives the platform the access point that the
 * server's "WifiAp" section describes (SSID and WPA2; no password is stored: the cipher that reads
 * it has a hidden key, see the README). On API 26 and up the
 * hidden switch is gone: "wifiapenable 1" turns Wi-Fi off first and then fails; "wifiapenable 0"
 * turns Wi-Fi back on.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void applyWifiApConfiguresTheAccessPoint() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("WifiAp", "SSID"), StorageValue.of("Field-AP"));
        settings.setValue(SettingsKey.of("WifiAp", "SecurityType"), StorageValue.of(WifiApSecurityType.WPA2_PSK.getType()));

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("apply WifiAp"));
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration ap = wifiManager.getWifiApConfiguration();
        assertEquals("Field-AP", ap.SSID);
        assertEquals("", ap.preSharedKey);
        assertTrue(ap.allowedKeyManagement.get(4)); // WPA2-PSK

        wifiManager.setWifiEnabled(true);
        assertEquals(ScriptResult.FAILED, scripts.execute("wifiapenable 1"));
        assertFalse(wifiManager.isWifiEnabled());
        // switching the hotspot off gives the device its Wi-Fi back, whatever the switch answers
        assertEquals(ScriptResult.FAILED, scripts.execute("wifiapenable 0"));
        assertTrue(wifiManager.isWifiEnabled());
    }

    /**
     * On a Samsung device owner the hotspot goes through Knox's Wi-Fi policy ("wifi-ap-processor" of Knox 3.2.1 up):
     * the SSID with Knox's name of the WPA2 type; with no SSID, Knox's default access point and a new 8-character
     * password.
     */
    @Test
    @Config(application = AfwDeviceOwnerApplication.class)
    public void applyWifiApOnSamsungIsKnoxsHotspot() {
        ShadowBuild.setManufacturer("samsung");
        SettingsStorage settings = agent.get(SettingsStorage.class);
        WifiPolicy knox = agent.get(WifiPolicy.class);
        ScriptService scripts = agent.get(ScriptService.class);
        settings.setValue(SettingsKey.of("WifiAp", "SSID"), StorageValue.of("Field-AP"));
        settings.setValue(SettingsKey.of("WifiAp", "SecurityType"), StorageValue.of(WifiApSecurityType.WPA2_PSK.getType()));
        assertEquals(ScriptResult.OK, scripts.execute("apply WifiAp"));
        assertEquals("Field-AP", knox.getWifiApSetting()[0]);
        assertEquals("WPA2_PSK", knox.getWifiApSetting()[1]);
        assertEquals("", knox.getWifiApSetting()[2]);

        settings.setValue(SettingsKey.of("WifiAp", "SSID"), StorageValue.of(""));
        assertEquals(ScriptResult.OK, scripts.execute("apply WifiAp"));
        assertEquals("AndroidAP", knox.getWifiApSetting()[0]);
        assertEquals("WPA2_PSK", knox.getWifiApSetting()[1]);
        assertEquals(8, knox.getWifiApSetting()[2].length());
    }
}

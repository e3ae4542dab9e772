package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.app.admin.WifiSsidPolicy;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import wifi.restrictions.WifiSsidPolicyShadow;

/**
 * The script command wifi_ssid_blacklist on an Android Enterprise device owner (API 33 up:
 * WifiSsidBlacklistModule): "add" makes the named SSIDs the device policy's Wi-Fi SSID deny list,
 * "clear" removes it; the network the device is connected to is kept off the list; any other form
 * fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = WifiSsidPolicyShadow.class)
public class WifiSsidBlacklistTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static WifiSsid ssid(String name) {
        return WifiSsid.fromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void addDeniesTheSsidsAndClearRemovesTheList() {
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);

        assertEquals(ScriptResult.OK, scripts.execute("wifi_ssid_blacklist add Guest,Cafe,Guest"));
        WifiSsidPolicy policy = dpm.getWifiSsidPolicy();
        assertEquals(WifiSsidPolicy.WIFI_SSID_POLICY_TYPE_DENYLIST, policy.getPolicyType());
        assertEquals(Set.of(ssid("Guest"), ssid("Cafe")), policy.getSsids());

        assertEquals(ScriptResult.FAILED, scripts.execute("wifi_ssid_blacklist remove Guest"));
        assertEquals(ScriptResult.FAILED, scripts.execute("wifi_ssid_blacklist"));
        assertEquals(Set.of(ssid("Guest"), ssid("Cafe")), dpm.getWifiSsidPolicy().getSsids());

        assertEquals(ScriptResult.OK, scripts.execute("wifi_ssid_blacklist clear"));
        assertNull(dpm.getWifiSsidPolicy());

        WifiManager wifi = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("Cafe".getBytes(StandardCharsets.UTF_8)).build());
        assertEquals(ScriptResult.OK, scripts.execute("wifi_ssid_blacklist add Guest,Cafe"));
        assertEquals(Set.of(ssid("Guest")), dpm.getWifiSsidPolicy().getSsids());
    }
}

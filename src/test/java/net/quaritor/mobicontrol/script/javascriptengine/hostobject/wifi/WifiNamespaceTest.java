package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript wifi namespace on the plain device: a WPA configuration made by the script is
 * installed as a network of the platform, listed as an access point and uninstalled; listing needs
 * the location and Wi-Fi state permissions and location services on; an invalid configuration is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    private boolean configured(String ssid) {
        WifiManager wifiManager = agent.application().getSystemService(WifiManager.class);
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(configuration.SSID)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void installListAndUninstall() {
        agent.application().getSystemService(WifiManager.class).setWifiEnabled(true);
        assertEquals("Lab", js("var w = mobicontrol.wifi;"
                + " w.install(w.createWifiConfiguration('Lab').withWpaSecurity('secret123')).ssid"));
        assertTrue(configured("Lab"));
        // listing needs the location and Wi-Fi state permissions, and location services on
        assertEquals("NO_PERMISSION", js("try { mobicontrol.wifi.listAccessPoints(); 'listed' }"
                + " catch (e) { '' + e.statusCode }"));
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
        assertEquals("Lab", js("mobicontrol.wifi.listAccessPoints().map(function (a) { return a.ssid; }).join(',')"));

        js("var w = mobicontrol.wifi; w.uninstall(w.listAccessPoints()[0])");
        assertTrue(!configured("Lab"));

        LocationManager locationManager = agent.application().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("LOCATION_SERVICES_OFF", js("try { mobicontrol.wifi.listAccessPoints(); 'listed' }"
                + " catch (e) { '' + e.statusCode }"));
        assertEquals("MobiControlError", js("try { mobicontrol.wifi.createWifiConfiguration('') } catch (e) { e.name }"));
    }
}

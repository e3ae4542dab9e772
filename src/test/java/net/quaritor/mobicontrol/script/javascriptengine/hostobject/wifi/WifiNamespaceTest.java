package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.app.admin.WifiSsidPolicy;
import android.location.LocationManager;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;

import app.script.ScriptResult;
import app.script.ScriptService;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import jsscope.ScopeSetup;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiManager;
import wifi.NetworkSettingsBuilder;
import wifi.WifiSecurityType;
import wifi.restrictions.WifiSsidPolicyShadow;

/**
 * The JavaScript wifi namespace on the plain device: a WPA configuration made by the script is
 * installed as a network of the platform, listed as an access point and uninstalled; listing needs
 * the location and Wi-Fi state permissions and location services on; an invalid configuration is refused.
 * A script disables and enables an installed network; on the device owner a configuration's proxy
 * goes onto the network and its access point reads it back. On a device owner of API 33 up a script
 * makes SSIDs the device policy's Wi-Fi deny list and clears it.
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
        return network(ssid) != null;
    }

    private WifiConfiguration network(String ssid) {
        WifiManager wifiManager = agent.application().getSystemService(WifiManager.class);
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(configuration.SSID)) {
                return configuration;
            }
        }
        return null;
    }

    private void allowListing() {
        agent.application().getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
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

    @Test
    public void disableAndEnableAnInstalledNetwork() {
        allowListing();
        js("var w = mobicontrol.wifi; w.install(w.createWifiConfiguration('Lab').withWpaSecurity('secret123'))");
        int lab = network("Lab").networkId;
        ShadowWifiManager wifi = shadowOf(agent.application().getSystemService(WifiManager.class));
        assertTrue(wifi.isNetworkEnabled(lab));

        js("var w = mobicontrol.wifi; w.disable(w.listAccessPoints()[0])");
        assertFalse(wifi.isNetworkEnabled(lab));
        assertTrue(configured("Lab"));

        // enabling joins the network
        js("var w = mobicontrol.wifi; w.enable(w.listAccessPoints()[0])");
        assertTrue(wifi.isNetworkEnabled(lab));
        assertEquals(Integer.valueOf(lab), wifi.getLastEnabledNetwork().first);
        assertTrue(wifi.getLastEnabledNetwork().second);

        // an access point that is no longer configured can't be disabled
        assertEquals("UNKNOWN", js("var w = mobicontrol.wifi; var a = w.listAccessPoints()[0]; w.uninstall(a);"
                + " try { w.disable(a); 'disabled' } catch (e) { '' + e.statusCode }"));
        // this device sets no Wi-Fi proxy: the network is added, the script is told
        assertEquals("PROPERTY_NOT_SUPPORTED", js("var w = mobicontrol.wifi; try { w.install(w.createWifiConfiguration('Guest')"
                + ".withWpaSecurity('secret123').withProxy('proxy.lab.test', 3128)); 'installed' } catch (e) { '' + e.statusCode }"));
        assertTrue(configured("Guest"));
    }

    @Test
    @Config(application = AfwDeviceOwnerApplication.class)
    public void aConfigurationsProxyReachesTheNetworkAndItsAccessPoint() {
        allowListing();
        js("var w = mobicontrol.wifi; w.install(w.createWifiConfiguration('Lab').withWpaSecurity('secret123')"
                + ".withProxy('proxy.lab.test', 3128, ['*.local']))");
        js("var w = mobicontrol.wifi; w.install(w.createWifiConfiguration('Pac').withWpaSecurity('secret123')"
                + ".withPacProxy('http://pac.lab.test/proxy.pac'))");

        ProxyInfo manual = network("Lab").getHttpProxy();
        assertEquals("proxy.lab.test", manual.getHost());
        assertEquals(3128, manual.getPort());
        assertEquals("*.local", String.join(",", manual.getExclusionList()));
        assertEquals("http://pac.lab.test/proxy.pac", String.valueOf(network("Pac").getHttpProxy().getPacFileUrl()));

        assertEquals("Lab proxy.lab.test 3128 *.local", js("var a = mobicontrol.wifi.listAccessPoints().filter(function (p) {"
                + " return p.ssid == 'Lab'; })[0]; [a.ssid, a.proxyHost, a.proxyPort, a.proxyExclusionList.join(',')].join(' ')"));
        assertEquals("http://pac.lab.test/proxy.pac", js("mobicontrol.wifi.listAccessPoints().filter(function (p) {"
                + " return p.ssid == 'Pac'; })[0].proxyPacUrl"));
    }

    @Test
    @Config(application = AfwDeviceOwnerApplication.class, shadows = WifiSsidPolicyShadow.class)
    public void aScriptDeniesSsidsAndClearsTheDenyList() {
        DevicePolicyManager dpm = agent.application().getSystemService(DevicePolicyManager.class);
        assertEquals("true", js("mobicontrol.wifi.setBlacklist(['Guest', 'Cafe', 'Guest'])"));
        WifiSsidPolicy policy = dpm.getWifiSsidPolicy();
        assertEquals(WifiSsidPolicy.WIFI_SSID_POLICY_TYPE_DENYLIST, policy.getPolicyType());
        assertEquals(Set.of(ssid("Guest"), ssid("Cafe")), policy.getSsids());
        // an empty list changes nothing
        assertEquals("false", js("mobicontrol.wifi.setBlacklist([])"));
        assertEquals(Set.of(ssid("Guest"), ssid("Cafe")), dpm.getWifiSsidPolicy().getSsids());

        assertEquals("true", js("mobicontrol.wifi.clearBlacklist()"));
        assertNull(dpm.getWifiSsidPolicy());
    }

    @Test
    public void anAccessPointFromEnterpriseSettingsReadsItsCaCertificate() {
        Context context = Context.enter();
        try {
            ScriptableObject global = context.initStandardObjects();
            agent.get(ScopeSetup.class).setup(global);
            WifiHostObjectFactory factory = agent.get(WifiHostObjectFactory.class);
            factory.setParentScope((WifiHostObject) ScriptableObject.getProperty(
                    (ScriptableObject) ScriptableObject.getProperty(global, "mobicontrol"), "wifi"));
            AccessPointClassHostObject accessPoint = factory.createAccessPointClassHostObject(new NetworkSettingsBuilder()
                    .withSsid("Corp").withWifiSecurity(WifiSecurityType.EAP).withCaCertSerial("corp-ca")
                    .withValidateOnBuild(false).build(), 7);
            assertEquals(1, accessPoint.getCaCertificates().size());
        } finally {
            Context.exit();
        }
    }

    private static WifiSsid ssid(String name) {
        return WifiSsid.fromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
}

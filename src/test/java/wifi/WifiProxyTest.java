package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.feature.Feature;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.List;
import java.util.function.Supplier;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * Wi-Fi proxies on an Android Enterprise device owner (the wifi-proxy module of API 26 up): a stored
 * profile's manual proxy goes onto the network the profile feature adds, and the script commands
 * setwifiproxy and setwifipacurl change the proxy of a configured network, and resetwifiproxy
 * takes it off; wifireconnect has the device reassociate with its network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class WifiProxyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void profileAndScriptProxiesReachTheNetwork() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret123"));
        settings.setValue(SettingsKey.of("Wifi", "ProxyMode").withIndex(0), StorageValue.of(2));
        settings.setValue(SettingsKey.of("Wifi", "ProxyHost").withIndex(0), StorageValue.of("proxy.corp.test"));
        settings.setValue(SettingsKey.of("Wifi", "ProxyPort").withIndex(0), StorageValue.of("8080"));

        agent.get(Feature.class).apply();
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        Supplier<ProxyInfo> proxy = () -> {
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            assertEquals(1, networks.size());
            return networks.get(0).getHttpProxy();
        };
        assertEquals("proxy.corp.test", proxy.get().getHost());
        assertEquals(8080, proxy.get().getPort());

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("setwifiproxy Corp other.corp.test 3128 *.local"));
        ServerCheckInTest.await(() -> proxy.get() != null && "other.corp.test".equals(proxy.get().getHost()));
        assertEquals(3128, proxy.get().getPort());

        assertEquals(ScriptResult.OK, scripts.execute("setwifipacurl Corp http://pac.corp.test/proxy.pac"));
        ServerCheckInTest.await(() -> proxy.get() != null
                && "http://pac.corp.test/proxy.pac".equals(String.valueOf(proxy.get().getPacFileUrl())));
        assertEquals(ScriptResult.FAILED, scripts.execute("setwifipacurl Corp"));

        assertEquals(ScriptResult.OK, scripts.execute("resetwifiproxy Corp"));
        ServerCheckInTest.await(() -> proxy.get() == null);
        assertEquals(ScriptResult.FAILED, scripts.execute("resetwifiproxy"));
    }

    @Test
    @Config(shadows = WifiReassociateShadow.class)
    public void wifireconnectReassociates() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        WifiReassociateShadow wifi = Shadow.extract(agent.application().getSystemService(Context.WIFI_SERVICE));

        assertEquals(ScriptResult.OK, scripts.execute("wifireconnect"));
        ServerCheckInTest.await(() -> wifi.getReassociations() == 1);
    }
}

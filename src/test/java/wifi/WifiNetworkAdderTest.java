package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Wi-Fi controller that the Wi-Fi profile feature writes through, built from the started
 * program's configuration factory and profile builder: a profile becomes a configured network of
 * the platform's Wi-Fi manager, is found again by its SSID, is replaced on update and forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiNetworkAdderTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aProfileIsAddedFoundUpdatedAndForgotten() {
        Context context = agent.application();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiNetworkAdder controller = new WifiNetworkAdder(agent.get(WifiConfigurationFactory.class), context,
                agent.get(BaseWifiConfigurationBuilder.class));
        WifiSettings2 profile = new NetworkSettingsBuilder().withSsid("Corp").withWifiSecurity(WifiSecurityType.WPA)
                .withPassword("secret123").withAutoConnect(true).build();

        int networkId = controller.addNetwork2(profile);
        assertTrue(networkId >= 0);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"secret123\"", networks.get(0).preSharedKey);
        assertTrue(networks.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The configuration is saved after a successful add.
        assertTrue(shadowOf(wifiManager).wasConfigurationSaved());

        WifiStateProvider found = controller.findNetwork("Corp");
        assertTrue(found.isWifiEnabled());
        assertEquals(Integer.valueOf(networkId), controller.getNetworkId("Corp"));
        assertFalse(controller.findNetwork("Guest").isWifiEnabled());

        // An update forgets the network and adds it again: still one network for the SSID.
        int updatedId = controller.updateNetwork(profile, found);
        assertTrue(updatedId >= 0);
        assertEquals(1, wifiManager.getConfiguredNetworks().size());

        assertTrue(controller.forgetNetwork(controller.findNetwork("Corp")));
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertFalse(controller.forgetNetwork(controller.findNetwork("Corp")));
    }
}

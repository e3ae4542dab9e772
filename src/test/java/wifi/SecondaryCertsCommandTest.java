package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import app.feature.Feature;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.List;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Wi-Fi profiles on an Android Enterprise device owner (API 31 up: WifiProfileModuleB): a WPA3
 * profile becomes a SAE network, and the script command set_secondary_certs stores the extra CA
 * certificates of a configured profile (an SSID that no profile names fails).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SecondaryCertsCommandTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private SettingsStorage storeProfile(int securityMode) {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wifi", "Count"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "SSID").withIndex(0), StorageValue.of("Corp"));
        settings.setValue(SettingsKey.of("Wifi", "M").withIndex(0), StorageValue.of(securityMode));
        settings.setValue(SettingsKey.of("Wifi", "PW").withIndex(0), StorageValue.of("secret123"));
        return settings;
    }

    @Test
    public void aWpa3ProfileBecomesASaeNetwork() throws Exception {
        storeProfile(WifiSecurityType.WPA3.getMode());
        agent.get(Feature.class).apply();

        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertTrue(networks.get(0).allowedKeyManagement.get(8)); // SAE
        assertEquals("\"secret123\"", networks.get(0).preSharedKey);
    }

    @Test
    public void setSecondaryCertsStoresTheCertificatesOfAProfile() {
        SettingsStorage settings = storeProfile(WifiSecurityType.EAP.getMode());
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("set_secondary_certs Corp [{CaCertIssuer:Root2,CaCertSn:02}]"));
        assertEquals("[{CaCertIssuer:Root2,CaCertSn:02}]",
                settings.getValue(SettingsKey.of("Wifi", "SecondaryCaCerts").withIndex(0)).asString().orNull());
        assertEquals(ScriptResult.FAILED, scripts.execute("set_secondary_certs Guest [{CaCertIssuer:Root2,CaCertSn:02}]"));
        assertEquals(ScriptResult.FAILED, scripts.execute("set_secondary_certs Corp"));
    }

    /**
     * An enterprise profile (security 6, EAP method mask 8, phase 2 code 3): the network is an
     * 802.1X one with PEAP, MSCHAPv2 inside, and the profile's user, anonymous identity and
     * server domain.
     */
    @Test
    public void aPeapProfileBecomesAnEnterpriseNetwork() throws Exception {
        SettingsStorage settings = storeProfile(WifiSecurityType.EAP.getMode());
        settings.setValue(SettingsKey.of("Wifi", "PT").withIndex(0), StorageValue.of(8));
        settings.setValue(SettingsKey.of("Wifi", "IDM").withIndex(0), StorageValue.of(3));
        settings.setValue(SettingsKey.of("Wifi", "UN").withIndex(0), StorageValue.of("alice"));
        settings.setValue(SettingsKey.of("Wifi", "AnonIdentity").withIndex(0), StorageValue.of("anonymous"));
        settings.setValue(SettingsKey.of("Wifi", "domainSuffixMatch").withIndex(0), StorageValue.of("radius.example.com"));
        agent.get(Feature.class).apply();

        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertTrue(networks.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
        WifiEnterpriseConfig enterprise = networks.get(0).enterpriseConfig;
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, enterprise.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, enterprise.getPhase2Method());
        assertEquals("alice", enterprise.getIdentity());
        assertEquals("anonymous", enterprise.getAnonymousIdentity());
        assertEquals("radius.example.com", enterprise.getDomainSuffixMatch());
    }
}

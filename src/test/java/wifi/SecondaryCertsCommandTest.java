package wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import certificate.CertImportTest;
import certificate.CertificateDataSource;
import certificate.CertificateMetadata;
import certificate.CertificateOrigin;
import certificate.ClientCertImportTest;
import certificate.CertificateUtils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import net.quaritor.mobicontrol.ServerCheckInTest;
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

    /** A second self-signed EC root, CN=Lab-CA. */
    private static final String LAB_CA = "MIIBSjCB8aADAgECAgkA6o/n/tbsd8cwCgYIKoZIzj0EAwIwETEPMA0GA1UEAxMGTGFiLUNBMB4XDTI2MTIwMTIwNDUzNVoXDTM2MTEyODIwNDUzNVowETEPMA0GA1UEAxMGTGFiLUNBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEr4m/01tuk14XrSdYSU4Q8ocLpbzbA5CFbOqQ/BCUVg485aJsKsimujIGxFRxxTD9WK+BfUGCEVSJNEFvDgW1MaMyMDAwHQYDVR0OBBYEFPUMNlg1uSLDhtpjiwIlRyz1nBq8MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIhAK40Lo6J3LJxqGc0+9JZW1Ovfoqi+ij5RlDg5uDT4uvnAiAzMX0CUhrnHn8cn8ParLtzKJyETbgF4SqhmFBeIyiZfg==";

    /** Puts a certificate (and its file's password) into the agent's certificate inventory, as certimport leaves it. */
    private static CertificateMetadata store(CertificateDataSource inventory, String alias, X509Certificate certificate,
                                             byte[] content, String password) {
        CertificateMetadata metadata = new CertificateMetadata(alias, certificate, CertificateOrigin.MANAGED);
        inventory.update(metadata);
        inventory.save(metadata, content, password);
        return metadata;
    }

    /**
     * An EAP-TLS profile (security 6, EAP method mask 1) names its CA and its client certificate by
     * issuer and serial number: the network trusts the CA of the agent's certificate inventory and
     * holds the client key that the stored PKCS#12 file's password opens; set_secondary_certs adds
     * a CA and applies the profiles again: the network trusts both CAs, the profile's first.
     */
    @Test
    public void aTlsProfileTakesItsCertificatesFromTheInventory() throws Exception {
        CertificateDataSource inventory = agent.get(CertificateDataSource.class);
        byte[] root = Base64.getDecoder().decode(CertImportTest.CA);
        CertificateMetadata ca = store(inventory, "root", CertificateUtils.parseCertificate(root), root, "");
        byte[] lab = Base64.getDecoder().decode(LAB_CA);
        CertificateMetadata labCa = store(inventory, "lab", CertificateUtils.parseCertificate(lab), lab, "");
        byte[] p12 = Base64.getDecoder().decode(ClientCertImportTest.P12);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(p12), "secret".toCharArray());
        X509Certificate client = (X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement());
        CertificateMetadata user = store(inventory, "device-7", client, p12, "secret");

        SettingsStorage settings = storeProfile(WifiSecurityType.EAP.getMode());
        settings.setValue(SettingsKey.of("Wifi", "PT").withIndex(0), StorageValue.of(1));
        settings.setValue(SettingsKey.of("Wifi", "UN").withIndex(0), StorageValue.of("device-7"));
        settings.setValue(SettingsKey.of("Wifi", "CaCertIssuer").withIndex(0), StorageValue.of(ca.getIssuerDn()));
        settings.setValue(SettingsKey.of("Wifi", "CaCertSn").withIndex(0), StorageValue.of(ca.getSerialNumber()));
        settings.setValue(SettingsKey.of("Wifi", "UserCertIssuer").withIndex(0), StorageValue.of(user.getIssuerDn()));
        settings.setValue(SettingsKey.of("Wifi", "UserCertSn").withIndex(0), StorageValue.of(user.getSerialNumber()));
        agent.get(Feature.class).apply();

        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        WifiEnterpriseConfig enterprise = wifiManager.getConfiguredNetworks().get(0).enterpriseConfig;
        assertEquals(WifiEnterpriseConfig.Eap.TLS, enterprise.getEapMethod());
        assertEquals("device-7", enterprise.getIdentity());
        assertArrayEquals(root, enterprise.getCaCertificate().getEncoded());
        assertEquals(client, enterprise.getClientCertificate());
        assertNotNull(enterprise.getClientPrivateKey());

        // the command stores the CAs and runs the Wi-Fi settings script, which applies the profiles again
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("set_secondary_certs Corp \"[{CaCertIssuer:'"
                + labCa.getIssuerDn() + "',CaCertSn:'" + labCa.getSerialNumber() + "'}]\""));
        ServerCheckInTest.await(() -> {
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            return networks.size() == 1 && networks.get(0).enterpriseConfig.getCaCertificates() != null
                    && networks.get(0).enterpriseConfig.getCaCertificates().length == 2;
        });
        WifiEnterpriseConfig updated = wifiManager.getConfiguredNetworks().get(0).enterpriseConfig;
        assertArrayEquals(root, updated.getCaCertificates()[0].getEncoded());
        assertArrayEquals(lab, updated.getCaCertificates()[1].getEncoded());
        assertEquals(client, updated.getClientCertificate());
    }
}

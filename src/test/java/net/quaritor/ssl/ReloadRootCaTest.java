package net.quaritor.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;

import com.google.inject.Key;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "__reloadrootca" on an enrolled device: the root CAs that the settings storage holds in hex go
 * into the agent's own trust stores: the enterprise EntCAs section's into the enterprise store, the
 * legacy single root CA of the Comm section into the MobiControl store, and it leaves the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ReloadRootCaTest {
    /** A self-signed EC root, CN=Test Root CA (as CertImportTest's), in hex as the settings keep it. */
    private static final String CA = hex("MIIBgjCCASmgAwIBAgIUF91PQ1FPGr6bpz4fmGCUf2NkkUEwCgYIKoZIzj0EAwIwFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMB4XDTI2MTIxNjEwMjgyOFoXDTM2MTIxMzEwMjgyOFowFzEVMBMGA1UEAwwMVGVzdCBSb290IENBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAElaPHh9FIR2aO56YqgJgqrQSo83LUilLpA28Lx9/qz4jVbWjgWsBr0C0xo0LFKxIrAkew+615GQp33yEQvKeOA6NTMFEwHQYDVR0OBBYEFAoArmZcm0wFkTnI4A0pEu8WuJ61MB8GA1UdIwQYMBaAFAoArmZcm0wFkTnI4A0pEu8WuJ61MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgD/GHhBLwUDlXDIGy4YSNFplQVxfrVJWz2q8nkmYtjsoCIBimuMucrFH1sSb6rT6I2sBhzLumVlVAbSVX9Aj6Ekge");

    private static String hex(String base64) {
        StringBuilder hex = new StringBuilder();
        for (byte b : Base64.getDecoder().decode(base64)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theStoredRootCasGoIntoTheTrustStores() throws Exception {
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        settings.setDeviceId("AND-0042");
        settings.setSiteName("Head office");
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring EntCAs CA1 " + CA + "\n"
                + "writeprivateprofstring Comm RootCA_Cert " + CA + "\n"
                + "__reloadrootca"));

        CertificateStore mc = agent.injector().getInstance(Key.get(CertificateStore.class, MobiControlPKI.class));
        CertificateStore enterprise = agent.injector().getInstance(Key.get(CertificateStore.class, EnterprisePKI.class));
        assertEquals(1, mc.size());
        assertEquals(1, enterprise.size());
        KeyStorePasswordProvider.KeyStorePassword password = agent.get(KeyStorePasswordProvider.class).getPassword();
        KeyStore keyStore = mc.getKeyStore(password);
        X509Certificate root = (X509Certificate) keyStore.getCertificate(Collections.list(keyStore.aliases()).get(0));
        assertEquals("CN=Test Root CA", root.getSubjectX500Principal().getName());
        assertFalse(agent.get(SettingsStorage.class).getValue(RootCertificateStorage.LEGACY_FULL_COMM_ROOT_CA_CERT).asString().isPresent());
    }
}

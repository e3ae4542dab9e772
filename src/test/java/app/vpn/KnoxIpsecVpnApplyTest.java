package app.vpn;

import static org.junit.Assert.assertEquals;

import com.samsung.android.knox.net.vpn.VpnAdminProfile;
import com.samsung.android.knox.net.vpn.VpnPolicy;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import certificate.CertImportTest;
import certificate.CertificateDataSource;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * "apply vpn" of IPsec and L2TP profiles on a Samsung device owner (SamsungVpnPolicyModule, the profiles go to Knox's
 * VPN policy): an IPsec Xauth PSK profile takes its pre-shared key and identifier, an IKEv2 RSA profile the alias of
 * the CA certificate that "certimport" installed (found by its issuer and serial), an L2TP profile its shared secret,
 * key and DNS settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class KnoxIpsecVpnApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static void profile(SettingsStorage settings, int index, String name, String type, String... keysAndValues) {
        settings.setValue(SettingsKey.of("VPN", "Name").withIndex(index), StorageValue.of(name));
        settings.setValue(SettingsKey.of("VPN", "ServerAddress").withIndex(index), StorageValue.of(name.toLowerCase() + ".vpn.test"));
        settings.setValue(SettingsKey.of("VPN", "Account").withIndex(index), StorageValue.of("ann"));
        settings.setValue(SettingsKey.of("VPN", "Password").withIndex(index), StorageValue.of("secret"));
        settings.setValue(SettingsKey.of("VPN", "Type").withIndex(index), StorageValue.of(type));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.setValue(SettingsKey.of("VPN", keysAndValues[i]).withIndex(index), StorageValue.of(keysAndValues[i + 1]));
        }
    }

    @Test
    public void ipsecProfilesGoToKnox() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ScriptService scripts = agent.get(ScriptService.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        File file = new File(agent.application().getFilesDir(), "root.cer");
        Files.write(file.toPath(), Base64.getDecoder().decode(CertImportTest.CA));
        assertEquals(ScriptResult.OK, scripts.execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
        agent.awaitPipeline();
        String caAlias = agent.get(CertificateDataSource.class).getCertificates().get(0).getAlias();

        settings.setValue(SettingsKey.of("VPN", "AccountCount"), StorageValue.of("3"));
        profile(settings, 0, "Branch", "X", "IPSecIdentifier", "branch-group", "PSKey", "branch-key");
        profile(settings, 1, "Lab", "Q", "IPSecIdentifier", "lab-id",
                "CaCertIssuer", "CN=Test Root CA", "CaCertSn", "17DD4F43514F1ABE9BA73E1F9860947F63649141");
        profile(settings, 2, "Depot", "L", "SharedSecret", "depot-secret", "PSKey", "depot-key",
                "DnsServers", "10.0.0.53;10.0.0.54", "DnsDomains", "depot.test");
        assertEquals(ScriptResult.OK, scripts.execute("apply vpn"));
        agent.awaitPipeline();

        VpnPolicy knox = agent.get(VpnPolicy.class);
        VpnAdminProfile branch = profileOf(knox, "Branch");
        assertEquals("IPSEC_XAUTH_PSK", branch.vpnType);
        assertEquals("branch.vpn.test", branch.serverName);
        assertEquals("branch-key", branch.ipsecPreSharedKey);
        assertEquals("branch-group", branch.ipsecIdentifier);

        VpnAdminProfile lab = profileOf(knox, "Lab");
        assertEquals("IPSEC_IKEV2_RSA", lab.vpnType);
        assertEquals("lab-id", lab.ipsecIdentifier);
        assertEquals(caAlias, lab.ipsecCaCertificate);

        VpnAdminProfile depot = profileOf(knox, "Depot");
        assertEquals("L2TP_IPSEC_PSK", depot.vpnType);
        assertEquals("depot-secret", depot.l2tpSecret);
        assertEquals("depot-key", depot.ipsecPreSharedKey);
        assertEquals(Arrays.asList("10.0.0.53", "10.0.0.54"), depot.dnsServers);
        assertEquals(Arrays.asList("depot.test"), depot.searchDomains);
    }

    /** The profile as Knox keeps it (the stand-in keeps the created profiles by name). */
    @SuppressWarnings("unchecked")
    private static VpnAdminProfile profileOf(VpnPolicy knox, String name) throws Exception {
        Field profiles = VpnPolicy.class.getDeclaredField("profiles");
        profiles.setAccessible(true);
        return ((Map<String, VpnAdminProfile>) profiles.get(knox)).get(name);
    }
}

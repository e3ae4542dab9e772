package certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * "certimport" of a client certificate (PKCS#12 with its key) on an Android Enterprise device
 * owner: the key pair goes into the device's key chain, the server can then let an app use it by
 * the certificate's issuer and serial number (grantkeypairtoapp), and "certdelete" takes it off
 * the device. A file the password does not open installs nothing and fails the script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = KeyPairGrantsShadow.class)
public class ClientCertImportTest {
    /** An EC key with its self-signed certificate CN=device-7, O=Example, serial 56D1F33420420964; password "secret". */
    public static final String P12 = "MIIECgIBAzCCA7QGCSqGSIb3DQEHAaCCA6UEggOhMIIDnTCCASQGCSqGSIb3DQEHAaCCARUEggERMIIBDTCCAQkGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQ+2OUCKu1zp5yEaVUCQgalPzIRCwICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEPZid5HxkSab8LgCsqRiFu0EUMUH7B3eFsdiqytdl51+VLl/xiwr7rNpbq3zhBTCLJRvV3xxDndhU0N6EViYQ/BhUR2ZMrLMGzlI18UVWJDx28ytQpS//xwTxOqaBl1f4Rc8MTowFQYJKoZIhvcNAQkUMQgeBgB2AHAAbjAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3NTYzNTIxMzE0MIICcQYJKoZIhvcNAQcGoIICYjCCAl4CAQAwggJXBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFLjJo9fahaMImi45stL6TnUHEpyvAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQRvJPYik1GVBeSV5A9y2qi4CCAeDslZirXFFStPJj/Ii6a/FzG7n8RZknvBQkaKa2949wGioQHXcIcpS+0EX2QR0rttFzLXPCwE/mJzsjwHg8jlpU2hrnG+yT4pu/MCAhYC4THwzKxsnS7DNfEsGuSe8G9zEMtNpPI1Ts8ezMlfNQbw1Yc2yTJZbHsZfTGZsk7k4pPNtuydGg/FMf0tNqowLlvZCj2xYvULNwo0KHtdwX6dV/F4x49SqVeR19ziyMcM0VV22dLZaCHQJJGM+lRQZF6T6+QXn1pG/Zb3NX6Lu5Alvii5+oNaIrPYHfMQO0oOMoq9RSvY0PnOm5s49v40wGdNzN3UknGNbTjXlg6/7biXTwr7HGjHA5vcwCBomAGnGTEvw42z2ItzRGRIHaESfl9KiI9qfcJm4ovsnL3LY5MBGzOqeMr31sbhSyZRklBdKSv2ebO8kDSWpKGK1wXdLY0ddwFQNOElfklMGQ/ceXlA6f81vjZlexwxf8BXGz5snRILcxfJouFYWoSEi+bFQNrKmE/neaGQtXiCK4btzyb84EHeI7DzDbLtdS/NWaKO9nl5k7hep9xT8Pz70Y2zSY1E9U80TNCOs7km69CYkYVrF254tBzRUY7lETMt83zWJcdt/niyFFcSQKB2vVMmPrDHcwTTAxMA0GCWCGSAFlAwQCAQUABCCLk06p4zDtLuDtoe2f5MbHL7UOCYFU71Lms4HV5lFTWwQUkGjsfJ+XxumvauWI1y5CF7MtRP8CAicQ";
    private static final String APP = "com.example.vpn";

    @Rule
    public final AgentStart agent = new AgentStart();

    private File write(String name) throws Exception {
        File file = new File(agent.application().getFilesDir(), name);
        Files.write(file.toPath(), Base64.getDecoder().decode(P12));
        return file;
    }

    @Test
    public void aClientCertificateIsImportedGrantedToAnAppAndDeleted() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        KeyPairGrantsShadow keyChain = Shadow.extract(agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE));

        File wrong = write("wrong.p12");
        assertEquals(ScriptResult.FAILED, scripts.execute("certimport -cert \"" + wrong.getPath() + "\" -ctype pkcs12 -pwd nope"));
        agent.awaitPipeline();
        assertTrue(keyChain.keyPairs().isEmpty());

        File file = write("client.p12");
        assertEquals(ScriptResult.OK, scripts.execute("certimport -cert \"" + file.getPath() + "\" -ctype pkcs12 -pwd secret"));
        agent.awaitPipeline();
        Map<String, Certificate> installed = keyChain.keyPairs();
        assertEquals(installed.toString(), 1, installed.size());
        String alias = installed.keySet().iterator().next();
        assertEquals("CN=device-7,O=Example", ((X509Certificate) installed.get(alias)).getSubjectX500Principal().getName());
        assertFalse(file.exists());

        assertEquals(ScriptResult.OK, scripts.execute("grantkeypairtoapp " + APP + " -sn 56D1F33420420964 -issuer \"CN=device-7, O=Example\""));
        assertTrue(keyChain.isGranted(alias, APP));

        assertEquals(ScriptResult.OK, scripts.execute("certdelete -issuer \"CN=device-7, O=Example\" -sn 56D1F33420420964"));
        agent.awaitPipeline();
        assertTrue(keyChain.keyPairs().toString(), keyChain.keyPairs().isEmpty());
    }
}

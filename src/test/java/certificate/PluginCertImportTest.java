package certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.debugreport.PluginDebugReportTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import certstore.CertificateKeyStore;
import device.snapshot.SnapshotStream;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "certimport" on a device with the agent's enterprise plug-in (the agent platform-signed): the CA certificate file
 * goes into the plug-in's key store and is listed as installed and in the device information; "certdelete" takes it out
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginDebugReportTest.PluginDeviceApplication.class)
public class PluginCertImportTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aCaCertificateGoesIntoThePluginKeyStore() throws Exception {
        File file = new File(agent.application().getFilesDir(), "root.cer");
        Files.write(file.toPath(), Base64.getDecoder().decode(CertImportTest.CA));
        ScriptService scripts = agent.get(ScriptService.class);
        CertificateKeyStore keyStore = agent.get(CertificateKeyStore.class);

        assertEquals(ScriptResult.OK, scripts.execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
        agent.awaitPipeline();
        List<CertificateMetadata> installed = agent.get(CertificateInstaller3.class).getInstalledCertificates();
        assertEquals(1, installed.size());
        assertTrue(keyStore.contains(installed.get(0).getAlias()));
        assertFalse(file.exists());
        // The device information that the server asks for lists it.
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        snapshot.setActive(true);
        snapshot.update();
        assertEquals(installed.get(0).toStorageKey(), snapshot.getItems().getString("CERT1"));

        assertEquals(ScriptResult.OK, scripts.execute("certdelete -issuer \"CN=Test Root CA\" -sn 17DD4F43514F1ABE9BA73E1F9860947F63649141"));
        agent.awaitPipeline();
        assertFalse(keyStore.contains(installed.get(0).getAlias()));
        snapshot.update();
        assertFalse(snapshot.getItems().containsKey("CERT1"));
    }
}

package certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.security.keystore.AndroidKeyStoreStandIn;

import com.google.inject.Injector;
import com.symbol.proxyapi.bridge.CertInstaller;

import agent.storage.ZebraPersistentStorageTest;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A Zebra MX 3.2.1 device (the agent can't be started as one on Robolectric: the registry's modules
 * for it, as the agent's provider builds them), its certificates held by Zebra's certificate
 * installer: when the installer's stores were reset (the agent's master certificate is gone), the
 * user unlocking the device (USER_PRESENT) puts the certificates the agent imported back into them
 * (CertificateRestorer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZebraCertificateRestoreTest.CertInstallerShadow.class,
        instrumentedPackages = "com.symbol.proxyapi.bridge")
public class ZebraCertificateRestoreTest {

    /** Zebra's certificate installer service, ready, with its stores. */
    @Implements(CertInstaller.class)
    public static class CertInstallerShadow {
        static final Map<String, byte[]> STORES = new ConcurrentHashMap<>();

        @Implementation
        protected boolean isServiceReady() {
            return true;
        }

        @Implementation
        protected byte[] getCACertificateInfo(String alias, String store) {
            return STORES.get(store + "/" + alias);
        }

        @Implementation
        protected byte[] getClientCertificateInfo(String alias) {
            return null;
        }

        @Implementation
        protected boolean installCACertificate(String alias, byte[] certificate, String store) {
            STORES.put(store + "/" + alias, certificate);
            return true;
        }

        @Implementation
        protected boolean installClientCertificate(String alias, byte[] certificate) {
            return false;
        }
    }

    @Test
    public void theImportedCertificateGoesBackWhenTheUserUnlocksTheDeviceAfterAReset() throws Exception {
        CertInstallerShadow.STORES.clear();
        // The device's key store, which Android gives every app process and Robolectric lacks.
        AndroidKeyStoreStandIn.install();
        Injector injector = ZebraPersistentStorageTest.zebraInjector();
        byte[] ca = Base64.getDecoder().decode(CertImportTest.CA);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "root.cer");
        Files.write(file.toPath(), ca);
        String trusted = "TrustedStore/TestRootCA17DD4F43514F1ABE9BA73E1F9860947F63649141";
        String keyStore = "KeyStore/TestRootCA17DD4F43514F1ABE9BA73E1F9860947F63649141";

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class)
                .execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
        assertEquals(Set.of(trusted, keyStore), CertInstallerShadow.STORES.keySet());

        // The installer's stores are reset; the user unlocks the device.
        CertInstallerShadow.STORES.clear();
        injector.getInstance(MessageBus.class).sendMessage(
                Message2.forDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"));
        ServerCheckInTest.await(() -> CertInstallerShadow.STORES.size() == 2);
        assertArrayEquals(ca, CertInstallerShadow.STORES.get(trusted));
        assertArrayEquals(ca, CertInstallerShadow.STORES.get(keyStore));
    }
}

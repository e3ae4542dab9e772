package certificate;

import static org.junit.Assert.assertEquals;

import app.keystore.CredentialStorage;
import app.keystore.KeyStoreState;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import com.google.common.util.concurrent.MoreExecutors;
import ds.message.BusMessageFactory;

import java.util.Base64;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import policy.feature.ApplyResult;
import strings.StringRetriever;

/**
 * Pending certificates are retried once the key store is usable; one whose retry fails again
 * stays pending for the next try.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingCertRetryTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aCertificateWhoseRetryFailsStaysPending() {
        byte[] ca = Base64.getDecoder().decode(CertImportTest.CA);
        CertificateMetadata meta = CertificateUtils.parseCertificateInfo(ca, "").get();
        PendingCertStore pending = agent.get(PendingCertStore.class);
        pending.add(CertificateUtils.normalizeSubject(meta.getIssuerDn()), meta.getSerialNumber(), ca,
                CertificateType.CERT, "", "root", null, null, "silent");
        VendorCertificateManager failing = new VendorCertificateManager() {
            public ApplyResult install(String subjectKey, byte[] data, CertificateType type, String password) {
                return ApplyResult.FAILURE;
            }
            public boolean remove(String subjectKey, boolean serial) {
                return false;
            }
            public boolean hasKeyPair(String subjectKey) {
                return false;
            }
        };
        CredentialStorage usable = new CredentialStorage() {
            public boolean unlock(boolean isMdmPassword) { return true; }
            public void cancelPendingUnlock() { }
            public boolean launchUnlockScreen() { return true; }
            public String getDeviceSerial() { return ""; }
            public boolean unlockWithPassword(String password) { return true; }
            public boolean resetCredentials() { return true; }
            public boolean isUsable() { return true; }
            public KeyStoreState getState() { return KeyStoreState.USABLE; }
        };
        CredentialStorageInstaller installer = new CredentialStorageInstaller(failing, usable,
                agent.get(CertificateRepository2.class), agent.get(CertificateStore2.class), pending,
                MoreExecutors.newDirectExecutorService(), agent.get(MessageBus.class),
                agent.get(PendingActionManager.class), agent.get(CertificateRequestFactory.class),
                agent.get(StringRetriever.class), agent.get(BusMessageFactory.class),
                agent.get(FeatureReportService.class));

        installer.installFirst();

        assertEquals(1, pending.loadAll().size());
        assertEquals(meta.getSerialNumber(), pending.loadAll().get(0).getSerialNumber());
    }
}

/*
 * A certificate manager whose storage is the keystore guarded by the injected lock manager.
 * Metadata is first read from the bytes as a PKCS12 keystore: the first alias is taken and its
 * certificate is marked MANAGED. If that fails, the parent parser is used. Before an install, the
 * storage check asks the lock manager for its state and tries a non-forced unlock when the
 * keystore is not usable. A package-level method offers a forced unlock.
 */
package certificate;

import ds.message.BusMessageFactory;
import app.keystore.CredentialStorage;
import app.keystore.KeyStoreState;
import app.messagebus.MessageBus;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import strings.StringRetriever;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class KeyStoreCertificateStorage extends AbstractCertificateManager {
    private static final Logger LOG = LoggerFactory.getLogger(KeyStoreCertificateStorage.class);

    /**
     * Kept alongside the copy handed to the parent so this class can read the keystore state and
     * unlock it directly.
     */
    private final CredentialStorage keyStoreLockManager;

    @Inject
    public KeyStoreCertificateStorage(VendorCertificateManager credentialStorageManager,
                                      CredentialStorage keyStoreLockManager,
                                      CertificateRepository2 certificateMetadataStorage,
                                      CertificateStore2 dataStorage,
                                      PendingCertStore pendingCertificateStore,
                                      ExecutorService executorService,
                                      MessageBus messageBus,
                                      CertificateRequestFactory certificateParametersProvider,
                                      StringRetriever stringRetriever,
                                      BusMessageFactory dsMessageMaker,
                                      FeatureReportService featureReportService) {
        super(keyStoreLockManager, credentialStorageManager, certificateMetadataStorage, dataStorage, pendingCertificateStore, executorService, messageBus, certificateParametersProvider, stringRetriever, dsMessageMaker, featureReportService);
        this.keyStoreLockManager = keyStoreLockManager;
    }

    /**
     * Shared by every catch branch so each parse failure is logged the same way before falling
     * back to the parent parser.
     */
    private static void logFailure(Exception e) {
        LOG.error("Failed", e);
    }

    @Override
    protected void clearPendingCertificates() {

    }

    void forceUnlock() {
        // Passes true, unlike the false used by isStorageUsable, to request a forced unlock.
        keyStoreLockManager.unlock(true);
    }

    @Override
    protected Optional<CertificateMetadata> parseCertificateMetadata(byte[] certificateData, String password) {
        CertificateMetadata certificateMetadata = null;
        try {
            // The keystore type string comes from CertificateType, so it is the PKCS12 identifier.
            KeyStore instance = KeyStore.getInstance(CertificateType.PKCS12.asString());
            // The password must not be null here, since it is converted to a char array before
            // loading.
            instance.load(new ByteArrayInputStream(certificateData), password.toCharArray());
            // Only the first alias is used; a keystore with no aliases throws
            // NoSuchElementException, which is caught below.
            String alias = instance.aliases().nextElement();
            X509Certificate x509Certificate = (X509Certificate) instance.getCertificate(alias);
            // A null certificate for that alias leaves the metadata null, which sends the call to
            // the parent parser.
            if (x509Certificate != null) {
                certificateMetadata = new CertificateMetadata(alias, x509Certificate, CertificateOrigin.MANAGED);
            }
        } catch (KeyStoreException e) {
            logFailure(e);
        } catch (CertificateException e) {
            logFailure(e);
        } catch (NoSuchAlgorithmException e) {
            logFailure(e);
        } catch (IOException e) {
            logFailure(e);
        } catch (ClassCastException e) {
            logFailure(e);
        } catch (NoSuchElementException e) {
            logFailure(e);
        }
        // Returns the keystore result when one was built; otherwise the parent decides, possibly
        // also returning absent.
        if (Optional.fromNullable(certificateMetadata).isPresent()) {
            return Optional.fromNullable(certificateMetadata);
        }
        return super.parseCertificateMetadata(certificateData, password);
    }

    @Override
    protected boolean isStorageUsable(final byte[] certificateData, final CertificateType certificateType, final String password, final CertificateMetadata certificateMetadata, final String alias) {
        // The other parameters are not used here; only the keystore state matters.
        final KeyStoreState state = this.keyStoreLockManager.getState();
        if (state != KeyStoreState.USABLE) {
            KeyStoreCertificateStorage.LOG.warn("Certificate storage is unusable. State[{}]. Attempting to force unlock and then install", state);
            // The unlock result becomes the answer, so a failed unlock reports the storage as
            // unusable.
            return this.keyStoreLockManager.unlock(false);
        }
        return true;
    }
}

/*
 * Adds a password check in front of the inherited install for the AnyConnect VPN case. For PKCS12
 * content whose previous metadata the validator rejects, it tests the password against the content
 * and logs the outcome. It then hands every call, of any type, to the superclass. The result
 * always comes from the superclass, so the check affects logging only.
 */
package certificate;

import com.google.inject.Inject;

import app.keystore.CredentialStorage;
import ds.message.BusMessageFactory;
import app.messagebus.MessageBus;
import policy.feature.ApplyResult;
import strings.StringRetriever;

import net.quaritor.mobicontrol.reporting.FeatureReportService;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnyConnectCertificateInstaller2 extends ManagedCertificateManager {
    private static final Logger LOG31 = LoggerFactory.getLogger(AnyConnectCertificateInstaller2.class);

    /**
     * Validator consulted only by installCertificate; it is kept here and not passed to the
     * superclass.
     */
    private final CertificateValidator keystore;

    @Inject
    public AnyConnectCertificateInstaller2(
            CertificateValidator keystore,
            CredentialStorage credentialStorage,
            VendorCertificateManager vendorCertificateManager,
            CertificateRepository2 certificateRepository,
            CertificateStore2 certificateStore,
            PendingCertStore installedCertificateStore,
            MessageBus messageBus,
            ExecutorService executorService,
            CertificateRequestFactory certificateParamsProvider,
            StringRetriever stringRetriever,
            BusMessageFactory messageFactory,
            FeatureReportService featureReportService) {
        super(credentialStorage,
                vendorCertificateManager,
                certificateRepository,
                certificateStore,
                installedCertificateStore,
                messageBus,
                executorService,
                certificateParamsProvider,
                stringRetriever,
                messageFactory,
                featureReportService);

        this.keystore = keystore;
    }

    @Override
    protected ApplyResult installCertificate(String filename, byte[] content, CertificateType type, String password, CertificateMetadata previousCertificateInfo2, String alias) {
        // Both conditions must hold to reach the password check; other certificate types, or
        // previous metadata the validator accepts, go straight to the superclass call.
        if (type == CertificateType.PKCS12 && !keystore.isValidCertificate(previousCertificateInfo2)) {
            if (keystore.isMatchingPassword(content, password)) {
                // Neither branch stops or changes the install; each only writes a debug line.
                LOG31.debug("Installed CERT with alias {{}} into the AnyConnect VPN keystore", alias);
            } else {
                LOG31.debug("Failed to install {} with alias {{}} into the AnyConnect VPN keystore", type, alias);
            }
        }
        return super.installCertificate(filename, content, type, password, previousCertificateInfo2, alias);
    }
}

/*
 * Reinstalls every stored certificate when the admin-enabled message arrives. It subscribes to the
 * same message as its parent receiver and overrides only the hook that the parent calls before
 * applying all features. For each stored metadata entry it reads the content and password, builds
 * a fresh install request, drops the old record and installs the request. A null list from the
 * repository means nothing is done.
 */
package app.feature;

import com.google.inject.Inject;

import certificate.CertificateInstaller3;
import certificate.CertificateMetadata;
import certificate.CertificatePayload;
import certificate.CertificateRepository2;
import certificate.CertificateRequestFactory;
import certificate.CertificateStore2;
import certificate.CertificateUtils;

import agent.storage.PersistenceFeature;

import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import packager.PackageCallback;
import packager.PackageDescriptorDao;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({@Subscription("net.quaritor.mobicontrol.admin.onEnabled")})
public class CertificateReinstallFeature extends OnEnabledReceiver {

    private static final Logger logger = LoggerFactory.getLogger(CertificateReinstallFeature.class);
    // The first two fields swap names with their constructor parameters: certificateStore holds
    // the repository, which lists and deletes entries, and certificateReader holds the store that
    // returns content and passwords.
    private final CertificateRepository2 certificateStore;
    private final CertificateStore2 certificateReader;
    private final CertificateInstaller3 installer;
    private final CertificateRequestFactory certificateFactory;

    @Inject
     CertificateReinstallFeature(PersistenceFeature persistenceFeature2,
                                PackageDescriptorDao packageRecordRepository,
                                PackageCallback onInstallationFinishedListener,
                                CertificateRepository2 certificateStore2,
                                CertificateStore2 certificateStore,
                                CertificateInstaller3 installer,
                                CertificateRequestFactory certificateFactory) {
        super(persistenceFeature2, packageRecordRepository, onInstallationFinishedListener);
        this.certificateStore = certificateStore2;
        this.certificateReader = certificateStore;
        this.installer = installer;
        this.certificateFactory = certificateFactory;
    }

    @Override
    void onFeatureEnabled() {
        logger.debug("begin");
        // A null result is treated like an empty list; an empty list runs no iterations.
        List<CertificateMetadata> storedCertificates = certificateStore.getCertificates();
        if(storedCertificates != null) {
            for (CertificateMetadata certificateToReinstall : storedCertificates) {
                byte[] content = certificateReader.getContent(certificateToReinstall);
                String password = certificateReader.getPassword(certificateToReinstall);
                logger.debug("reinstalling certificate {} ", certificateToReinstall);
                // The type is detected from the raw bytes together with the password. The first
                // and last arguments are passed as empty strings rather than taken from the stored
                // metadata.
                CertificatePayload request = certificateFactory.createRequest("", content, CertificateUtils.detectCertificateType(content,password), password, "");
                // The stored record is deleted before the install call, so the list read above no
                // longer contains this entry once the install runs.
                certificateStore.delete(certificateToReinstall);
                installer.installCertificate(request);
            }
        }
    }
}

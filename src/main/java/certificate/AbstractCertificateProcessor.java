/*
 * Installs, removes and lists certificates by delegating to a CertificateInstaller3, and reports
 * each outcome to both the FeatureReportService and the EventReporter. install stores a report
 * keyed by the certificate's fingerprint, runs the installer and then reports success or failure
 * unless the result is still UNDEFINED. isInstallable removes the certificate named by the
 * payload's issuer and serial number and reports that removal under an issuer/serial key. On an
 * agent wipe message, every MANAGED certificate is removed and the CertificateStore2 metadata is
 * cleared.
 */
package certificate;

import com.google.inject.Inject;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.feature.PayloadIdentity;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import installation.EventReporter;
import installation.InstallableType;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;

@Subscriber
public class AbstractCertificateProcessor implements CertificateRepository3 {
    /**
     * Passed as the boolean flag of every removeCertificate call in this class.
     */
    private static final boolean ENABLED = true;
    private static final Logger LOG = LoggerFactory.getLogger(AbstractCertificateProcessor.class);
    protected final EventReporter statusReporter;
    private final CertificateInstaller3 certificateStore;
    private final CertificateStore2 metadataStorage;
    private final FeatureReportService reporter;

    @Inject
    public AbstractCertificateProcessor(CertificateInstaller3 certificateStore, CertificateStore2 metadataStorage,
                                        FeatureReportService reporter, EventReporter statusReporter) {
        this.certificateStore = certificateStore;
        this.metadataStorage = metadataStorage;
        this.reporter = reporter;
        this.statusReporter = statusReporter;
    }

    /**
     * Key built from issuer DN and serial number; isInstallable reports under this key, while
     * install reports under the fingerprint, so the two paths send different params.
     */
    protected static String buildAlias(String issuerDn, String serialNumber) {
        return CertificateUtils.makeKey(issuerDn, serialNumber);
    }

    /**
     * Accepts plain certificate bytes or a PKCS12 blob with its password; returns null unless the
     * parsed result is an X509Certificate.
     */
    protected static String getCertificateFingerprint(byte[] bytes, String password) {
        String fingerprint = null;
        Certificate certificate = CertificateUtils.parseCertificateOrPkcs12(bytes, password);
        if (certificate instanceof X509Certificate) {
            fingerprint = CertificateUtils.issuerKey((X509Certificate) certificate);
        }
        return fingerprint;
    }

    @Override
    public boolean isInstallable(CertificatePayload payload) {
        String alias = buildAlias(payload.getIssuer(), payload.getSerialNumber());
        // The removal result is both reported and returned, so a failed removal gives false here
        // and a FAILURE report.
        boolean removed = certificateStore.removeCertificate(payload.getIssuer(), payload.getSerialNumber(), ENABLED);
        reportResult(payload, alias, removed);
        return removed;
    }

    @Override
    public ApplyResult install(final CertificatePayload payload) {
        String alias = getCertificateFingerprint(payload.getCertificateBytes(), payload.getPassword());
        // The report is stored before the install attempt; the final status follows through
        // reportResult.
        reporter.storeReport(FeatureReport.newBuilder(FeatureType.CERTIFICATE).withPayloadIdSource(payload).withParam(alias).build());
        ApplyResult result;
        try {
            result = certificateStore.installCertificate(payload);
        } catch (SecurityException e) {
            result = ApplyResult.FAILURE;
            LOG.error("Failed to install {} certificate from {}", payload.getCertType(), payload.getCertificatePath(), e);
        }
        // UNDEFINED means the outcome is still pending (for example a queued install), so no
        // status is reported yet.
        if (result != ApplyResult.UNDEFINED) {
            reportResult(payload, alias, result == ApplyResult.SUCCESS);
        }
        return result;
    }

    /**
     * Both channels receive the same boolean: SUCCESS or FAILURE for the feature report, and the
     * install status for the PAYLOAD entry with this payload id.
     */
    protected void reportResult(PayloadIdentity id, String alias, boolean success) {
        reporter.reportStatus(FeatureReport.newBuilder(FeatureType.CERTIFICATE).withPayloadIdSource(id).withParam(alias)
                .withStatus(success ? ApplyResult.SUCCESS : ApplyResult.FAILURE).build());
        statusReporter.updateInstallStatus(InstallableType.PAYLOAD, id.getPayloadId(), success);
    }

    @Override
    public List<CertificateMetadata> listCertificates() {
        return certificateStore.getInstalledCertificates();
    }

    /**
     * whenever agent is wiped remove all managed certificates
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipeManagedCertificates() {
        LOG.debug("Call");
        List<CertificateMetadata> installedCertificates = certificateStore.getInstalledCertificates();
        // A null list is tolerated; the metadata store is still cleared below.
        if (installedCertificates != null) {
            for (CertificateMetadata metadata : installedCertificates) {
                // Only MANAGED certificates are removed; the return values of the removals are
                // ignored.
                if (metadata.getOrigin() == CertificateOrigin.MANAGED) {
                    certificateStore.removeCertificate(metadata.getIssuerDn(), metadata.getSerialNumber(), ENABLED);
                }
            }
        }
        // Runs after the loop whatever the removals returned.
        metadataStorage.clear();
    }
}

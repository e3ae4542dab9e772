/*
 * Handles the "migrationcertinstall" script command. execute turns the arguments into a
 * certificate payload, checks it, waits two seconds, and installs it through the vendor
 * certificate manager under the "EnrollDO" alias. On success it sends a status report and a
 * device-info request, then deletes the certificate file. Any CertificateInstallException raised
 * along the way is logged and turned into a failure report with a FAILED result.
 */
package app.migration;

import com.google.inject.Inject;

import app.util2.FileUtils2;
import app.script.CommandRunner;
import app.script.ScriptResult;

import certificate.CertificatePayload;
import certificate.CertificateRequestFactory;
import certificate.CertificateType;
import certificate.VendorCertificateManager;

import comm.messages.NotifyType;

import policy.feature.ApplyResult;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command that installs a certificate during the migration.
 */
public class CertificateInstallCommand implements CommandRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateInstallCommand.class);
    /**
     * The key under which ZebraMigrationModule registers this command in the script command map.
     */
    public static final String CERT_INSTALL_COMMAND = "migrationcertinstall";
    /**
     * ApplicationMigrator removes the certificate stored under this same alias.
     */
    private static final String ENROLL_DO_ALIAS = "EnrollDO";
    /**
     * The only use is as the minimum argument count in execute; no loop repeats the install.
     */
    private static final int INSTALL_RETRIES = 2;
    private static final long INSTALL_DELAY_MS = 2000;
    private final CertificateRequestFactory certificateParser;
    private final MigrationStatusReporter statusReporter;
    private final VendorCertificateManager certificateInstaller;

    @Inject
    public CertificateInstallCommand(final CertificateRequestFactory certificateParser,
                                     final MigrationStatusReporter statusReporter,
                                     VendorCertificateManager certificateInstaller
    ) {
        this.certificateParser = certificateParser;
        this.statusReporter = statusReporter;
        this.certificateInstaller = certificateInstaller;
    }

    /**
     * The payload bytes are loaded before the type check, so an IOException takes precedence over
     * an UNKNOWN type. The success report passes failure id -1 with status 4. Because 4 is not a
     * failure status, buildStatusParams sends only the status key and drops the -1.
     */
    private void installCertificate(final CertificatePayload certificatePayload) throws CertificateInstallException {
        try {
            final CertificateType certificateType = certificatePayload.getCertType();
            certificatePayload.loadCertificateBytes();

            if (certificateType == CertificateType.UNKNOWN) {
                throw new CertificateInstallException("Invalid certificate type");
            }

            ApplyResult row = certificateInstaller.install(ENROLL_DO_ALIAS, certificatePayload.getCertificateBytes(),
                        certificatePayload.getCertType(), certificatePayload.getPassword());


            if (row == ApplyResult.SUCCESS) {
                statusReporter.sendStatusReport(-1, 4, NotifyType.AE_MIGRATION_LOG);
                statusReporter.sendDeviceInfo();
            } else {
                throw new CertificateInstallException("Failed installing certificate");
            }
        } catch (IOException e) {
            throw new CertificateInstallException("Failed installing certificate", e);
        }

    }

    private static void cleanupCertificateFile(final CertificatePayload certificatePayload) {
        FileUtils2.deleteFile(certificatePayload.getCertificatePath());

    }

    private void reportInstallFailure() {
        // Status 8 counts as a failure status, so failureMessageId 12 is included in the report.
        statusReporter.sendStatusReport(12, 8, NotifyType.AE_MIGRATION_LOG);
    }

    /**
     * If interrupted, the interrupt flag is restored and the install still goes ahead without the
     * full delay.
     */
    private static void waitBeforeInstall() {
        try {
            Thread.sleep(INSTALL_DELAY_MS);
        } catch (InterruptedException e) {
            LOGGER.warn("Failed to wait before cert installation");
            Thread.currentThread().interrupt();
        }

    }

    @Override
    public ScriptResult execute(final String[] args) {
        try {
            // For example, a single argument fails here before the payload factory is called.
            if (args.length < INSTALL_RETRIES) {
                throw new CertificateInstallException("Certificate installation failed, Invalid arguments length");
            }

            final CertificatePayload certificatePayload = certificateParser.createRequestFromStrings(args);

            if (!certificatePayload.isValid()) {
                throw new CertificateInstallException("Certificate filename or path are not set");
            }
            waitBeforeInstall();
            installCertificate(certificatePayload);

            // Reached only after a successful install, so the file is deleted only in that case.
            cleanupCertificateFile(certificatePayload);
            return ScriptResult.OK;
        } catch (CertificateInstallException e) {
            LOGGER.error("Certificate installation failed ", e);
            reportInstallFailure();
        }
        return ScriptResult.FAILED;
    }
}

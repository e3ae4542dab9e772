/*
 * Runs the "certimport" script command. It parses the argument array into a CertificatePayload,
 * rejects short or invalid input, waits two seconds by default, and then installs the certificate.
 * Payloads marked for the "my" store go through the client certificate manager; all others go
 * through the certificate repository. The source file is deleted after any install attempt.
 * Invalid payloads and repository failures send an immediate CERTIFICATE failure feature report,
 * while client-manager failures are only logged. Subclasses can change the delay, the deletion and
 * either install path through the protected methods.
 */
package certificate;

import com.google.inject.Inject;

import app.certificate.ClientCertificateManager;
import app.certificate.CryptoException;
import app.script.CommandRunner;
import app.script.RuntimeTypeMarkerB;
import app.script.ScriptResult;
import app.util2.FileUtils2;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RuntimeTypeMarkerB
public class CertImportCommand implements CommandRunner {
    public static final String COMMAND = "certimport";

    private static final Logger log = LoggerFactory.getLogger(CertImportCommand.class);
    private static final int MIN_ARGS = 2 + 0;
    /**
     * Pause in milliseconds that execute() applies before installing whenever needsDelay() returns
     * true, which it does by default.
     */
    private static final long WAIT_MILLIS = 2000L;

    private final CertificateRequestFactory argumentParser;
    private final CertificateRepository3 certificateInstaller;
    private final ClientCertificateManager keyPairInstaller;
    private final FeatureReportService reporter;

    @Inject
    CertImportCommand(CertificateRepository3 certificateInstaller,
                      ClientCertificateManager keyPairInstaller,
                      CertificateRequestFactory argumentParser,
                      FeatureReportService reporter) {
        this.certificateInstaller = certificateInstaller;
        this.keyPairInstaller = keyPairInstaller;
        this.argumentParser = argumentParser;
        this.reporter = reporter;
    }

    /**
     * Chooses the install path from the payload's my-store flag. Only the repository path sends a
     * failure report here, so a failed client-certificate install reaches the caller as FAILED
     * with nothing reported.
     */
    private ScriptResult installCertificate(CertificatePayload payload) {
        ScriptResult result;
        if (payload.isUseMyStore()) {
            result = installClientCertificate(payload);
        } else {
            result = importCertificate(payload);
            if (result == ScriptResult.FAILED) {
                reportFailure(payload);
            }
        }
        return result;
    }

    /**
     * Builds a CERTIFICATE report carrying the payload's id with status FAILURE and sends it at
     * once; used both for invalid payloads and for failed repository imports.
     */
    private void reportFailure(CertificatePayload payload) {
        FeatureReport report = FeatureReport.newBuilder(FeatureType.CERTIFICATE)
                .withPayloadIdSource(payload)
                .withStatus(ApplyResult.FAILURE)
                .build();

        reporter.reportStatusNow(report, true);
    }

    protected String usage() {
        return "[cert] command expects at least two parameters: -cert <filepath>  -ctype <p12|cert> [-pwd <pkcs password>] [-itype <silent|ui>] [-storage MY]";
    }

    /**
     * The path and type are read first so the log lines can name the file. Any exception thrown
     * while loading the bytes or installing is logged and turned into FAILED rather than escaping
     * to execute().
     */
    protected ScriptResult importCertificate(CertificatePayload payload) {
        try {
            final String sourceFile = payload.getCertificatePath();
            final CertificateType type = payload.getCertType();

            payload.loadCertificateBytes();
            log.debug("Importing CERT {} start", sourceFile);

            // An UNKNOWN type fails only after the bytes were loaded, and the repository is never
            // called for it.
            if (type == CertificateType.UNKNOWN) {
                log.error("Invalid certificate type");
                return ScriptResult.FAILED;
            }

            if (certificateInstaller.install(payload) == ApplyResult.FAILURE) {
                log.error("Failed to import certificate {}", sourceFile);
                return ScriptResult.FAILED;
            }

            log.debug("Importing CERT {} end", sourceFile);
            return ScriptResult.OK;
        } catch(Exception e) {
            log.error("Failed installing certificate", e);
            return ScriptResult.FAILED;
        }
    }

    /**
     * Only CryptoException is caught here; any other exception from the client certificate manager
     * propagates out of execute().
     */
    protected ScriptResult installClientCertificate(CertificatePayload payload) {
        try {
            keyPairInstaller.importCertificateFile(payload);
            return ScriptResult.OK;
        } catch(CryptoException exception) {
            log.error("Failed to install client certificate", exception);
            return ScriptResult.FAILED;
        }
    }

    @Override
    public ScriptResult execute(String[] command) {
        ScriptResult resultCode;

        // With MIN_ARGS equal to 2, a one-element array such as {"-cert"} fails here with the
        // usage text logged and no feature report; the source file is not deleted on this path.
        if (command.length < MIN_ARGS) {
            log.error(usage());
            return ScriptResult.FAILED;
        }

        // An invalid payload (no file name or path) is reported and rejected before any delay or
        // deletion takes place.
        final CertificatePayload payload = argumentParser.createRequestFromStrings(command);
        if (!payload.isValid()) {
            log.error("Certificate filename or path are not set");
            reportFailure(payload);
            return ScriptResult.FAILED;
        }

        // If the thread is interrupted, the wait ends early and only a warning is logged;
        // installation still goes ahead.
        if (needsDelay()) {
            try {
                Thread.sleep(WAIT_MILLIS);
            } catch (InterruptedException e) {
                log.warn("Failed to wait before cert installation");
            }
        }

        // The source file is deleted whether the install succeeded or failed, but only for
        // payloads that passed validation.
        resultCode = installCertificate(payload);
        deleteSourceFile(payload);
        return resultCode;
    }

    protected void deleteSourceFile(CertificatePayload payload) {
        FileUtils2.deleteFile(payload.getCertificatePath());
    }

    /**
     * Defaults to true; a subclass can return false to skip the two-second wait.
     */
    protected boolean needsDelay() {
        return true;
    }
}

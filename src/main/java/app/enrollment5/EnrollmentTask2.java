/*
 * Runs an enrollment setup and then the plain download step. send takes six leading values from
 * the argument queue into an EnrollmentConfig. When that config has a server address, it stores
 * the server parameters and refreshes the root certificates. Otherwise it builds an enrollment
 * model with an empty password and submits it. The same queue, now without those six values, then
 * goes to DownloadTask.send, so the next value must be the protocol code.
 */
package app.enrollment5;

import enrollment2.BaseEnrollmentController;
import enrollment2.EnrollmentModel;
import enrollment2.EnrollmentModelFactory;
import enrollment2.EnrollmentException;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Map;
import java.util.Queue;

import net.quaritor.ssl.RootCertificateManager;
import net.quaritor.ssl.RootCertificateStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.ConnectionSettings;
import app.download3.DownloadRequestFactory;
import app.download3.Protocol;
import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.TransientStore;
import eventlog.EventLogger;
import strings.StringRetriever;

public class EnrollmentTask2 extends DownloadTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnrollmentTask2.class);

    private final EnrollmentModelFactory enrollmentRequestFactory;

    private final RootCertificateStorage certificateStorage;

    private final RootCertificateManager certificateManager;

    private final ConnectionSettings enrollmentService;

    private final BaseEnrollmentController enrollmentSubmitter;

    public EnrollmentTask2(
            final EnrollmentModelFactory enrollmentRequestFactory,
            final RootCertificateStorage certificateStorage,
            final RootCertificateManager certificateManager,
            final ConnectionSettings enrollmentService,
            final BaseEnrollmentController enrollmentSubmitter,
            final Map<Protocol, DownloadRequestFactory> downloaderFactories,
            final StringRetriever messages,
            final EventLogger eventLogger) {
        super(downloaderFactories, messages, eventLogger);

        this.enrollmentRequestFactory = enrollmentRequestFactory;
        this.certificateStorage = certificateStorage;
        this.certificateManager = certificateManager;
        this.enrollmentService = enrollmentService;
        this.enrollmentSubmitter = enrollmentSubmitter;
    }

    /**
     * Values are positional, and poll returns null for missing ones, except the password-hash
     * slot, which falls back to "". The fourth value is only consumed to keep positions aligned
     * and is not put into the config. For example, [id, domain, group, user, hash, device, 2, …]
     * leaves "2" at the head for the download step.
     */
    private static EnrollmentConfig parseEnrollmentConfig(final Queue<String> args) {
        LOGGER.debug("data = {}", Arrays.toString(args.toArray()));

        final String enrollmentId = args.poll();
        final String domainName = args.poll();
        final String groupName = args.poll();
        final String userName = args.poll();
        final String passwordHash = Optional.fromNullable(args.poll()).or("");
        final String deviceName = args.poll();

        final EnrollmentConfig enrollmentConfig = new EnrollmentConfig(
                enrollmentId, domainName, groupName, passwordHash, deviceName);
        LOGGER.debug("Enrollment configuration '{}'", enrollmentConfig);

        return enrollmentConfig;
    }

    /**
     * Enrollment errors are only logged, and send still goes on to the download.
     */
    private void submitEnrollment(final EnrollmentModel enrollmentRequest) {
        try {
            enrollmentSubmitter.connect(enrollmentRequest);
        } catch (final EnrollmentException e) {
            LOGGER.error("Enrollment", e);
        }
    }

    /**
     * Builds the request from a copy of the config whose password hash is replaced by "".
     */
    private EnrollmentModel buildEnrollmentRequest(final EnrollmentConfig enrollmentConfig) {
        return enrollmentRequestFactory.createEnrollmentModelFromId(
                new EnrollmentConfig(
                        enrollmentConfig.getEnrollmentId(),
                        enrollmentConfig.getSiteName(),
                        enrollmentConfig.getTagName(),
                        "",
                        enrollmentConfig.getDeviceName()));
    }

    @Override
    public void send(
            final Queue<String> args,
            final TransientStore context,
            final ActionListener callback,
            final EnrollmentEnvironment finisher) {

        final EnrollmentConfig enrollmentConfig = parseEnrollmentConfig(args);
        if (enrollmentConfig.hasServerAddress()) {
            // server address given: keep the connection settings
            enrollmentService.setServerParams(
                    enrollmentConfig.getEnrollmentId(),
                    enrollmentConfig.getSiteName(),
                    enrollmentConfig.getTagName());

            if (enrollmentConfig.hasServerAddress()) {
                // Backup certificates are removed before the root CA for this address is stored
                // and imported.
                final String serverAddress = enrollmentConfig.getServerAddress();

                // remove backup certificates
                certificateManager.removeBackupCertificates();

                // store the root CA for the installer and import it
                certificateStorage.storeRootCaForInstaller(serverAddress);
                certificateManager.importCertificatesFromSettingsStorage();
            }
        } else {
            final EnrollmentModel enrollmentRequest = buildEnrollmentRequest(enrollmentConfig);
            submitEnrollment(enrollmentRequest);
        }

        // Runs in both branches, with the queue already advanced past the six enrollment values.
        super.send(args, context, callback, finisher);
    }
}

/*
 * Runs device enrollment and turns its bus messages into one success or failure for the listener.
 * send clears the reconnect block, starts a 60-second timeout, and aborts if there is no network
 * or the wipe check fails. It then parses six queue values into an EnrollmentConfig and either
 * saves it and posts a silent connect when a server address is given, or builds an enrollment
 * model and connects through the controller. Later START, END, FAIL and error messages reach
 * receive, which restarts the timer, completes, or calls failEnrollment and stops the timer. The
 * listener and timer fields are shared by send, receive and the timer thread.
 */
package app.enrollment5;

import app.control.MessageType;
import enrollment2.BaseEnrollmentController;
import enrollment2.EnrollmentCauseException;
import enrollment2.EnrollmentException;
import enrollment2.EnrollmentException2;
import enrollment2.EnrollmentModel;
import enrollment2.EnrollmentModelFactory;
import enrollment2.ServerUnreachableException;
import enrollment2.SyncResultUtils;
import eventlog.EventLogger;
import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.netinfo.ConnectivityState;
import app.netinfo.WipeManager;
import strings.StringKey;
import strings.StringRetriever;
import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettings2;
import app.util2.StringUtils;
import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;
import comm.messages.SyncResult;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Date;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.ssl.RootCertificateManager;
import net.quaritor.ssl.RootCertificateStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kick-off the device enrollment task (connect) using the enrollment values.
 *
 */
public class EnrollmentTask extends BaseTask {
    private static final int ONE_SECOND_MS = 1000;
    /**
     * 60 * 1000 = 60000 ms allowed between starting or restarting the timer and a final enrollment
     * message.
     */
    private static final int ENROLLMENT_TIMEOUT_MS = 60 * ONE_SECOND_MS;
    private static final int UNUSED_FLAG = 1;
    private final static int SIXTY = 60;
    private static final Logger LOGGER = LoggerFactory.getLogger(EnrollmentTask.class);
    private final MessageBus broadcaster;
    private final EnrollmentModelFactory ruleProvider;
    private final BaseEnrollmentController ruleApplier;
    private final ConnectivityState networkMonitor;
    private final WipeManager connectionBlacklist;
    private final RootCertificateStorage rootCertStorage;
    private final RootCertificateManager rootCertManager;
    private final ConnectionSettings2 agentState;
    private final ConnectionSettings enrollmentSettings;
    private final StringRetriever messages;
    private final AuditSink enrollmentReporter;
    /**
     * Both fields are set by send and read by receive and by the timer thread, so messages that
     * end enrollment rely on send having stored the listener first.
     */
    private ActionListener callback;
    private Timer timeoutTimer;

    public EnrollmentTask(MessageBus broadcaster, EnrollmentModelFactory ruleProvider, BaseEnrollmentController ruleApplier, ConnectivityState networkMonitor,
                          WipeManager connectionBlacklist, EventLogger statusReporter,
                          RootCertificateStorage rootCertStorage, RootCertificateManager rootCertManager, ConnectionSettings2 agentState,
                          ConnectionSettings enrollmentSettings, StringRetriever messages, AuditSink enrollmentReporter) {
        super(statusReporter);
        this.broadcaster = broadcaster;
        this.ruleProvider = ruleProvider;
        this.ruleApplier = ruleApplier;
        this.networkMonitor = networkMonitor;
        this.connectionBlacklist = connectionBlacklist;
        this.rootCertStorage = rootCertStorage;
        this.rootCertManager = rootCertManager;
        this.agentState = agentState;
        this.enrollmentSettings = enrollmentSettings;
        this.messages = messages;
        this.enrollmentReporter = enrollmentReporter;
    }

    /**
     * Common failure path: disables reconnect, logs the error, posts a silent disconnect, sends a
     * temporary error to the listener and records a failed enrollment audit event. It does not
     * stop the timer, so callers cancel it themselves or the timer fails enrollment again when it
     * expires.
     */
    private void failEnrollment(final String errorMessage) {
        LOGGER.info("Call");
        agentState.setReconnectDisabled(true);
        reportFailure(errorMessage);
        broadcaster.post(MessageType.DISCONNECT_SILENT.asMessage());
        callback.onError(FailureType.TEMPORARY, errorMessage);
        enrollmentReporter.record(new AuditEvent(new Date(), AuditEventType.ENROLLMENT, AuditOutcome.FAILURE, ""));
    }

    private void notifyEnrollmentStarted() {
        LOGGER.debug("message UI_ENROLLMENT_STARTED");
        reportSuccess(messages.getString(StringKey.ENROLLMENT_IS_STARTED));

    }

    /**
     * A true argument means the wipe check failed and selects the blacklisted message; otherwise
     * the generic enrollment failure is used.
     */
    private void failConnection(boolean isBlacklistPassed) {
        if (isBlacklistPassed) {
            failEnrollment(messages.getString(StringKey.BLACKLISTED_CONNECTION));
            return;
        }
        failEnrollment(messages.getString(StringKey.ENROLLMENT_FAILED));
    }

    /**
     * A cancelled Timer cannot schedule new tasks, so the field is nulled and startTimeout creates
     * a fresh one.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * Saves the server parameters and certificates before posting CONNECT_SILENT so the connection
     * can use them; the result arrives later through receive.
     */
    private void startConnection(final EnrollmentConfig enrollmentConfig) {
        saveEnrollmentConfig(enrollmentConfig);
        LOGGER.debug("start connection");
        broadcaster.post(MessageType.CONNECT_SILENT.asMessage());
    }

    /**
     * Each exception type maps to its own message. Every catch cancels the timer after failing, so
     * the timeout cannot report the same failure again; on success the timer keeps running until
     * receive gets a final message.
     */
    private void applyRule(final EnrollmentModel enrollmentModel) {
        try {
            ruleApplier.connect(enrollmentModel);
        } catch (ServerUnreachableException e) {
            LOGGER.error("IncorrectRule - ", e);
            failEnrollment(messages.getString(StringKey.ENROLLMENT_FAILED_RULE_NOT_FOR_DEVICE));
            cancelTimeout();
        } catch (EnrollmentException2 e) {
            LOGGER.error("Timeout - ", e);
            failEnrollment(messages.getString(StringKey.ENROLLMENT_FAILED));
            cancelTimeout();
        } catch (EnrollmentCauseException e) {
            LOGGER.error("Certificate - ", e);
            failEnrollment(messages.getString(StringKey.ENROLLMENT_FAILED_SERVER_CERTIFICATE));
            cancelTimeout();
        } catch (EnrollmentException e) {
            LOGGER.error("Enrollment - ", e);
            failEnrollment(messages.getString(StringKey.ENROLLMENT_FAILED_RULE));
            cancelTimeout();
        }
    }

    private EnrollmentModel resolveRule(EnrollmentConfig enrollmentConfig) {
        return ruleProvider.createEnrollmentModel(enrollmentConfig);
    }

    /**
     * Replaces any pending timer, so each call, including each START message, moves the deadline
     * to 60 seconds from now. On expiry the task runs on the timer's own thread, clears the timer
     * and fails enrollment.
     */
    private void startTimeout() {
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelTimeout();
                failEnrollment(messages.getString(StringKey.ENROLLMENT_FAILED));
            }
        }, ENROLLMENT_TIMEOUT_MS);
    }

    /**
     * True only for an error message whose data carries a SyncResult code equal to the invalid
     * platform signature error.
     */
    private static boolean isErrorInvalidSignature(final Message2 message) {
        return message.isAction("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED") &&
                message.getData().containsKey(SyncResult.class.getSimpleName()) &&
                message.getData().getInt(SyncResult.class.getSimpleName()) == SyncResult.SYNC_RESULT_ERROR_INVALID_ANDROID_PLATFORM_SIGNATURE.getError();
    }

    private static boolean isAuthRequired(final Message2 message) {
        return SyncResultUtils.isAuthResult(SyncResult.fromMessageData(message.getData()));
    }

    private static boolean isNetworkError(final Message2 message) {
        return BaseEnrollmentController.isEnrollmentFailure(SyncResult.fromMessageData(message.getData()));
    }

    private static boolean isWrongOsVersion(final Message2 message) {
        return SyncResult.fromMessageData(message.getData()) == SyncResult.SYNC_RESULT_ERROR_INVALID_OS_VERSION;
    }

    /**
     * Requires a non-null value that EnrollmentModelFactory.parseUrl accepts.
     */
    private static boolean isValidCertificate(final String certificate) {
        return Optional.fromNullable(certificate).isPresent() && EnrollmentModelFactory.parseUrl(certificate).isPresent();
    }

    /**
     * Checked after the timer has started, so an abort cancels it. A failed wipe check counts as
     * blacklisted and takes precedence over a missing network: with no network and no blacklist
     * the generic failure is reported, with a blacklist the blacklisted message.
     */
    private boolean shouldAbortForConnectivity() {
        final boolean hasConnection = networkMonitor.isNetworkAvailable();
        final boolean isBlacklisted = !connectionBlacklist.isAllWiped();
        if (!hasConnection || isBlacklisted) {
            failConnection(isBlacklisted);
            cancelTimeout();
            return true;
        }
        return false;
    }

    private static boolean bothNotEmpty(final String a, final String b) {
        return StringUtils.isNotEmpty(a) && StringUtils.isNotEmpty(b);
    }

    /**
     * && binds tighter than ||, so this is true when enterpriseMode parses as true
     * (case-insensitively), or when site and tag are both non-empty and certificate is a parseable
     * URL; for example (null, "s", "", "TRUE") is true from the first test alone.
     */
    private static boolean computeSecureFlag(final String certificate, final String site, final String tag, final String enterpriseMode) {
        return Boolean.parseBoolean(enterpriseMode) || bothNotEmpty(site, tag) && isValidCertificate(certificate);
    }

    /**
     * Only logs the error; the listener is not called here.
     */
    private void requestAuthentication() {
        reportFailure(messages.getString(StringKey.AUTHENTICATION_IS_NEEDED_TO_CONNECT_TO_DS));
    }

    private void onEnrollmentDone() {
        LOGGER.debug("message is Connected to Ds");
        reportSuccess(messages.getString(StringKey.ENROLLMENT_IS_DONE));
        callback.onSuccess();
    }

    /**
     * Id, site and tag are always saved. Certificates change only when an address is present: old
     * backups are removed first, then the root CA for that address is stored and the stored
     * certificates are imported, in that order.
     */
    void saveEnrollmentConfig(final EnrollmentConfig enrollmentConfig) {
        enrollmentSettings.setServerParams(enrollmentConfig.getEnrollmentId(), enrollmentConfig.getSiteName(), enrollmentConfig.getTagName());
        if (enrollmentConfig.hasServerAddress()) {
            String serverAddress = enrollmentConfig.getServerAddress();
            rootCertManager.removeBackupCertificates();
            rootCertStorage.storeRootCaForInstaller(serverAddress);
            rootCertManager.importCertificatesFromSettingsStorage();
        }
    }

    @Override
    public void send(final Queue<String> queue, final TransientStore transientStore, final ActionListener callback, final EnrollmentEnvironment environment) {
        this.callback = callback;
        // Cleared at the start of each attempt because failEnrollment sets it.
        agentState.setReconnectDisabled(false);

        // Started before the connectivity check, which cancels it again if it aborts.
        startTimeout();

        if (shouldAbortForConnectivity()) {
            return;
        }

        final EnrollmentConfig enrollmentConfig = parseEnrollmentConfig(queue);
        if (enrollmentConfig.hasServerAddress()) {
            // a server address is given, so connect directly without resolving a rule
            startConnection(enrollmentConfig);
        } else {
            final EnrollmentModel enrollment = resolveRule(enrollmentConfig);
            applyRule(enrollment);
        }
    }

    @Override
    public void drain(final Queue<String> queue, final TransientStore transientStore) {
        cancelTimeout();
    }

    /**
     * Polls six values in order: enrollment id, site, tag, server address, certificate and device
     * name. A missing server address becomes "" so hasServerAddress is false and send resolves a
     * rule instead of connecting directly; other missing values stay null.
     */
    EnrollmentConfig parseEnrollmentConfig(final Queue<String> queue) {
        // Logs the whole queue, including the certificate value, before anything is polled.
        LOGGER.debug("data = {}", Arrays.toString(queue.toArray()));
        final String enrollmentId = queue.poll();
        final String siteName = queue.poll();
        final String tagName = queue.poll();
        final String serverAddress = Optional.fromNullable(queue.poll()).or("");
        final String certificate = queue.poll();
        final String deviceName = queue.poll();
        final boolean secure = computeSecureFlag(enrollmentId, siteName, tagName, certificate);

        final EnrollmentConfig enrollmentConfig = new EnrollmentConfig(enrollmentId, siteName, tagName, serverAddress, secure, deviceName);
        LOGGER.debug("Enrollment configuration '{}'", enrollmentConfig);
        return enrollmentConfig;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        LOGGER.debug("the message is:{}", message);
        // Enrollment has begun, so the deadline is pushed back by restarting the timer.
        if (message.isAction("net.quaritor.mobicontrol.enrollment.START")) {
            notifyEnrollmentStarted();
            startTimeout();
        } else if (isErrorInvalidSignature(message)) {
            onEnrollmentDone();
            cancelTimeout();
        } else if (message.isAction("net.quaritor.mobicontrol.enrollment.END")) {
            onEnrollmentDone();
            cancelTimeout();
        } else if (message.isAction("net.quaritor.mobicontrol.enrollment.FAIL")) {
            // The OS version check comes first and returns early with its own message; the other
            // failure codes are mapped below, and any unlisted code gets the generic message.
            if (isWrongOsVersion(message)) {
                LOGGER.debug("enrollment rule does not permit this devices OS");
                failEnrollment(this.messages.getString(StringKey.SERVER_ERROR_WRONG_OS_VERSION));
                cancelTimeout();
                return;
            }

            final SyncResult error = SyncResult.fromMessageData(message.getData());
            if (error == SyncResult.SYNC_ENROLLMENT_ID_NOT_FOUND) {
                reportWarning(messages.getString(StringKey.ENROLLMENT_ID_NOT_FOUND));
                failEnrollment(messages.getString(StringKey.ENROLLMENT_ID_NOT_FOUND));
            } else if (error == SyncResult.SYNC_ENROLLMENT_ATTESTATION_FAILED) {
                reportWarning(messages.getString(StringKey.ENROLLMENT_ATTESTATION_FAILED));
                failEnrollment(messages.getString(StringKey.ENROLLMENT_ATTESTATION_FAILED));
            } else {
                reportWarning(messages.getString(StringKey.ENROLLMENT_FAILED));
                failEnrollment(messages.getString(StringKey.ENROLLMENT_FAILED));
            }
            cancelTimeout();
        } else if (message.isAction("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED") ||
                message.isAction("net.quaritor.mobicontrol.AGENT_CERTIFICATE") && message.hasResult("success")) {
            // Reached for a network change or a successful agent certificate, since && binds
            // tighter than ||; enrollment fails only if the network is gone, otherwise the timer
            // keeps running.
            if (!networkMonitor.isNetworkAvailable()) {
                reportWarning(messages.getString(StringKey.CONNECTION_ERROR));
                failEnrollment(messages.getString(StringKey.DEVICE_CONNECTION_KICKOFF_ERROR));
                cancelTimeout();
            }
        } else if (message.isAction("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
            // Auth-required stops the timer without failing; a network error only warns and leaves
            // the timer to fail enrollment if nothing else arrives; other codes are only logged.
            if (isAuthRequired(message)) {
                LOGGER.debug("is Authentication Needed to connect to DS");
                requestAuthentication();
                cancelTimeout();
            } else if (isNetworkError(message)) {
                LOGGER.debug("Connection to DS failed");
                reportWarning(messages.getString(StringKey.DEVICE_CONNECTION_KICKOFF_ERROR));
            } else {
                LOGGER.debug("Enrollment done to ES");
            }
        } else if (message.isAction("net.quaritor.mobicontrol.SSO_BROWSER_UNAVAILABLE")) {
            reportWarning(messages.getString(StringKey.BROWSER_UNAVAILABLE_ERROR));
            failEnrollment(messages.getString(StringKey.BROWSER_UNAVAILABLE_ERROR));
            cancelTimeout();
        } else if (message.isAction("net.quaritor.mobicontrol.SSO_EMPTY_TOKEN")) {
            reportWarning(messages.getString(StringKey.ENROLLMENT_FAILED));
            failEnrollment(messages.getString(StringKey.ENROLLMENT_FAILED));
            cancelTimeout();
        } else if (message.isActionWithResult("net.quaritor.mobicontrol.AGENT_CERTIFICATE", "failed")) {
            failEnrollment(messages.getString(StringKey.FAILURE_CERTIFICATE_REJECT));
            cancelTimeout();
        }
    }
}

/*
 * Waits for the network to come up, then reports the result. send blocks the calling thread while
 * it polls the connectivity state and records a log entry. It then reads the state once more to
 * choose between success and a TEMPORARY error on the listener.
 */
package app.enrollment5;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.netinfo.ConnectivityState;
import eventlog.EventLogger;
import strings.StringKey;
import strings.StringRetriever;

public class ConnectivityCheckTask extends BaseTask {

    private static final int RETRY_LIMIT = 3;

    private static final int MAX_ATTEMPTS = 2;

    private static final int TIMEOUT_MINUTES = 60;

    private static final long RETRY_DELAY_MS = 1000L;

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectivityCheckTask.class);

    private final ConnectivityState networkStatus;

    private final StringRetriever messages;

    public ConnectivityCheckTask(
            final ConnectivityState networkStatus,
            final StringRetriever messages,
            final EventLogger eventLogger) {
        super(eventLogger);
        this.networkStatus = networkStatus;
        this.messages = messages;
    }

    /**
     * Writes the failure to the event log and gives the listener a TEMPORARY error, so the attempt
     * can be retried.
     */
    private void reportUnavailable(final ActionListener callback) {
        LOGGER.info("Network unavailable");
        reportFailure(messages.getString(StringKey.NETWORK_IS_NOT_AVAILABLE));
        callback.onError(FailureType.TEMPORARY, messages.getString(StringKey.DEVICE_CONNECTION_KICKOFF_ERROR));
    }

    private void reportAvailable(final ActionListener callback) {
        LOGGER.info("Network available");
        reportSuccess(messages.getString(StringKey.CONNECTION_CONFIGURATION_WAS_SUCCESSFUL));
        callback.onSuccess();
    }

    /**
     * Polls at most 40 times, 3000 ms apart, so it waits about 120 seconds at most and returns as
     * soon as the network is up. An interrupt is logged and the countdown goes on.
     */
    private void waitForNetwork() {
        int attemptsLeft = 40;
        while (!networkStatus.isNetworkAvailable() && (attemptsLeft != 0)) {
            try {
                Thread.sleep(3000L);
            } catch (final InterruptedException e) {
                LOGGER.error("Interrupted", e);
            }
            attemptsLeft--;
        }
    }

    @Override
    public void send(
            final Queue<String> args,
            final TransientStore context,
            final ActionListener callback,
            final EnrollmentEnvironment finisher) {
        LOGGER.info("Checking connectivity");

        waitForNetwork();

        // Registered with TRUE whatever the outcome below.
        LogRegistry.register(new LogEntry("CheckConnectionToNetwork", Boolean.TRUE));

        // The state is read again after waiting, so the result reflects the network at this moment
        // and not the loop's last check.
        if (networkStatus.isNetworkAvailable()) {
            reportAvailable(callback);
        } else {
            reportUnavailable(callback);
        }
    }
}

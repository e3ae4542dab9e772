/*
 * Synchronizes the device clock over NTP as one enrollment step. send takes up to two server names
 * from the queue and runs an NTP request for each on the executor, blocking until it gets an
 * answer. It sets the system time when the measured offset is at least one second, then tells the
 * stored listener of success or a temporary failure. The cancel message delivered to receive
 * cancels the in-flight request through the shared pendingTask field, and that cancellation also
 * stops the fallback server from being tried.
 */
package app.enrollment5;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.schedule.SystemClock2;
import app.timesync.NtpPacket;
import app.timesync.NtpFutureTask;
import app.timesync.NtpRequest;
import app.timesync.TimeSyncManager;
import app.util2.StringUtils;
import eventlog.EventLogger;
import strings.StringKey;
import strings.StringRetriever;
import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;

import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The subscription routes the cancel destination to receive, where it is matched again by name.
 */
@Subscriptions(@Subscription("net.quaritor.mobicontrol.EVENT_CANCEL"))
public class TimeSyncTask extends BaseTask {
    private static final Logger LOG = LoggerFactory.getLogger(TimeSyncTask.class);
    /**
     * Upper bound for each server attempt; when it elapses, get throws a TimeoutException, which
     * is reported as a failure for that server.
     */
    private static final int timeoutMillis = 60_000;

    private final ExecutorService executor;
    private final TimeSyncManager settings;
    private final SystemClock2 clock;
    private final StringRetriever messages;

    /**
     * Set by send and used once per run by onSyncFailed or onSyncSucceeded, so send must run
     * before either.
     */
    private ActionListener reporter;
    /**
     * Replaced for every server attempt, so a cancel always targets the current request; it stays
     * null when the server name is rejected before a request is built.
     */
    private NtpFutureTask<NtpRequest> pendingTask;

    public TimeSyncTask(EventLogger eventLogger, ExecutorService executor, TimeSyncManager settings, SystemClock2 clock,
                        StringRetriever messages) {
        super(eventLogger);
        this.executor = executor;
        this.settings = settings;
        this.clock = clock;
        this.messages = messages;
    }

    private long adjustedTime(NtpPacket result) {
        // The offset is multiplied by 1000 to get milliseconds, and the long cast truncates toward
        // zero, e.g. an offset of 2.5678 gives now + 2567 ms.
        return clock.now() + (long) (result.getOffset() * 1000);
    }

    private static boolean isValidServer(String hostName) {
        return !StringUtils.isEmpty(hostName);
    }

    private boolean syncWithServer(String server) {
        boolean success = false;
        // Returns before pendingTask is reassigned, so the cancel check in syncWithAnyServer then
        // sees whatever the previous attempt left.
        if (!isValidServer(server)) {
            LOG.error("server name can not be empty");
            return false;
        }
        try {
            pendingTask = new NtpFutureTask<>(new NtpRequest(server, clock));
            executor.execute(pendingTask);
            // If the task is cancelled from receive, get throws a CancellationException, which the
            // catch below turns into a failure report.
            NtpPacket result = pendingTask.get(timeoutMillis, TimeUnit.MILLISECONDS);
            if (result != null) {
                success = result.isSuccessful();
            }
            // only adjust the clock when the offset is at least one second
            if (success && Math.abs(result.getOffset()) >= 1) {
                settings.setTime(adjustedTime(result));
            }
            LOG.debug("synchronization result {} for server:{}", success, server);
            reportSuccess(messages.getString(StringKey.SYNCHRONIZATION_TIME_WAS_SUCCESSFUL));
        } catch (Exception e) {
            // Timeouts, interrupts, cancellations and execution errors all land here, and success
            // stays false.
            LOG.error("Server:{} failed with Exception: {}", server, e);
            reportFailure(messages.getFormattedString(StringKey.DEVICE_LOG_FAILED_SYNCHRONIZE_TIME, server));
        }
        return success;
    }

    private void onSyncFailed() {
        LOG.info("Failed to Synchronization time with server");
        reporter.onError(FailureType.TEMPORARY, messages.getString(StringKey.DEVICE_FAILED_SYNCHRONIZE_TIME));
    }

    private void onSyncSucceeded() {
        LOG.info("Time Synchronization was successful");
        reporter.onSuccess();
    }

    /**
     * The fallback is tried only when the primary fails and was not cancelled. The listener is
     * told exactly once, either success or a temporary failure.
     */
    private void syncWithAnyServer(String primary, String fallback) {
        if (syncWithServer(primary)) {
            onSyncSucceeded();
            return;
        }
        // When the primary was cancelled by the user, the fallback is skipped and the run ends as
        // a temporary failure.
        if (pendingTask != null && pendingTask.isCancelled()) {
            onSyncFailed();
            return;
        }
        if (syncWithServer(fallback)) {
            onSyncSucceeded();
            return;
        }
        onSyncFailed();
    }

    @Override
    public void send(Queue<String> queue, TransientStore transientStore,
                        ActionListener actionListener, EnrollmentEnvironment environment) {
        LOG.info("start time synchronization");
        reporter = actionListener;
        // Clears the previous run's task so a cancel arriving before the first request is built is
        // reported as already done.
        pendingTask = null;
        // The first element is the primary and the second the fallback; poll yields null when the
        // queue holds fewer entries, and that null then goes through isValidServer.
        syncWithAnyServer(queue.poll(), queue.poll());
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // The base class handling runs first for every message, including ones other than cancel.
        super.receive(message);
        if (message.isDestination("net.quaritor.mobicontrol.EVENT_CANCEL")) {
            LOG.warn("TimeSync task received Cancel message");
            // Cancelling with interruption unblocks the get in syncWithServer; with no task, or
            // one already finished, only a warning is reported.
            if (pendingTask != null && !pendingTask.isDone()) {
                pendingTask.cancel(true);
                reportWarning(messages.getString(StringKey.TIME_SYNCHRONIZATION_CANCELED_BY_USER));
            } else {
                reportWarning(messages.getString(StringKey.TIME_SYNCHRONIZATION_DONE_BEFORE_USER_CANCELED));
            }
        }
    }

}

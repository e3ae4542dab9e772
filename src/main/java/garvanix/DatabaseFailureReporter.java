/*
 * Turns database failure callbacks into DEVICE_ERROR events at ERROR level on the message bus,
 * using the localized system string for a failed operation. The time of the last event is the only
 * state. A private lock covers both the check and the update, so concurrent callbacks cannot both
 * pass the check and send duplicate events.
 */
package garvanix;

import ds.message.LogLevel;
import ds.message.BusMessageFactory;
import comm.messages.LogEventType;
import app.messagebus.MessageBus;
import app.storage.DatabaseErrorListener;
import strings.StringRetriever;
import strings.StringKey;
import app.util2.CurrentTimeProvider;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Duration;
import java.time.ZonedDateTime;

/**
 * Reports failed database operations to the event log, at most once per interval.
 */
@Singleton
public class DatabaseFailureReporter implements DatabaseErrorListener {
    /**
     * 300000 ms is five minutes.
     */
    private static final int REPORT_INTERVAL_MS = 300000;
    /**
     * Absent until the first report, so the first failure after creation always sends an event.
     */
    private Optional<ZonedDateTime> lastReportTime = Optional.absent();
    private final Object lock = new Object();
    private final BusMessageFactory messageFactory;
    private final StringRetriever stringRetriever;
    private final MessageBus messageBus;
    private final CurrentTimeProvider timeProvider;

    @Inject
    public DatabaseFailureReporter(BusMessageFactory messageFactory, StringRetriever stringRetriever,
            MessageBus messageBus, CurrentTimeProvider timeProvider) {
        this.messageFactory = messageFactory;
        this.stringRetriever = stringRetriever;
        this.messageBus = messageBus;
        this.timeProvider = timeProvider;
    }

    @Override
    public void onDatabaseOperationFailed() {
        synchronized (lock) {
            if (!lastReportTime.isPresent()
                    || lastReportTime.get().isBefore(timeProvider.getCurrentTime().minus(Duration.ofMillis(REPORT_INTERVAL_MS)))) {
                messageBus.sendMessage(messageFactory.createMessageWithLevel(
                        stringRetriever.getSystemString(StringKey.EVENTLOG_DATABASE_OPERATION_FAILED),
                        LogEventType.DEVICE_ERROR, LogLevel.ERROR));
                // The clock is read again after sending, so the next window starts from the send
                // rather than from the check.
                lastReportTime = Optional.of(timeProvider.getCurrentTime());
            }
        }
    }
}

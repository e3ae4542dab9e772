/*
 * Handles the tape-queue error message that TapeQueueClearer sends. It asks the debug report
 * manager to send a report, then posts a DS message at error level, of the custom message type,
 * whose text the string retriever supplies for the TAPE_QUEUE_ERROR key.
 */
package agent.messaging;

import app.debugreport.DebugReportManager;

import ds.message.LogLevel;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import strings.StringKey;
import strings.StringRetriever;

import comm.messages.LogEventType;

import javax.inject.Inject;

import net.quaritor.mobicontrol.ds.message.DsMessage;

@Subscriber
public class TapeQueueErrorReporter {

    private final DebugReportManager tapeQueue;
    private final MessageBus eventBus;
    private final StringRetriever errorMessageFactory;

    @Inject
    public TapeQueueErrorReporter(final DebugReportManager tapeQueue, final MessageBus eventBus, final StringRetriever errorMessageFactory) {
        this.tapeQueue = tapeQueue;
        this.eventBus = eventBus;
        this.errorMessageFactory = errorMessageFactory;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.REPORT_TAPE_QUEUE_ERROR_AND_COLLECT_LOGS"))
    public void reportTapeQueueError() {
        // The report is requested before the DS message is posted.
        tapeQueue.sendReport();

        eventBus.postDsMessage(DsMessage.create(errorMessageFactory.getString(StringKey.TAPE_QUEUE_ERROR),
                LogEventType.CUSTOM_MESSAGE,
                LogLevel.ERROR));
    }
}

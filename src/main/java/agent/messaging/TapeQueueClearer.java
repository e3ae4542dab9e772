/*
 * Clears any tape queue handed to it and, on a limited number of calls, first asks the message bus
 * to report the queue error and collect logs. The clearFailed and clearAttempts fields carry over
 * between calls, so the instance remembers how many reports went out and whether the last clear
 * failed.
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import com.google.inject.Inject;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TapeQueueClearer implements TapeQueueListener {
    private static final Logger logger = LoggerFactory.getLogger(TapeQueueClearer.class);
    private static final int MAX_CLEAR_ATTEMPTS = 3;

    private final MessageBus eventBus;
    private boolean clearFailed;
    private int clearAttempts;

    @Inject
    public TapeQueueClearer(final MessageBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void handleQueue(final ObjectQueue<?> queue) {
        // Reports the error and collects logs before clearing, at most MAX_CLEAR_ATTEMPTS times
        if (!clearFailed && clearAttempts < MAX_CLEAR_ATTEMPTS) {
            eventBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.REPORT_TAPE_QUEUE_ERROR_AND_COLLECT_LOGS"));
            clearAttempts++;
        }
        try {
            // The clear is tried on every call, whether or not a report was sent.
            queue.clear();
            clearFailed = false;
            logger.debug("Cleared tape queue");
        } catch (IOException e) {
            clearFailed = true;
            logger.error("Failed to clear tape queue", e);
        }
    }

}

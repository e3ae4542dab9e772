/*
 * Holds the current enterprise service status and announces each real change. The new status is
 * logged in English, and its localized text is both sent on the message bus as a custom log event
 * and written to the event logger. The status starts at UNKNOWN, and both methods synchronize on
 * the tracker, so a read sees the latest completed update.
 */
package app.admin;

import com.google.inject.Inject;

import ds.message.BusMessageFactory;
import app.messagebus.MessageBus;
import comm.messages.LogEventType;
import eventlog.EventLogger;
import strings.StringRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseStatusTracker {

    private static final Logger LOG = LoggerFactory.getLogger(EnterpriseStatusTracker.class);

    private EnterpriseServiceStatus status = EnterpriseServiceStatus.UNKNOWN;

    private final EventLogger notifier;

    private final MessageBus messageBus;

    private final StringRetriever stringResolver;

    private final BusMessageFactory messageFactory;

    @Inject
    public EnterpriseStatusTracker(StringRetriever stringResolver,
                                   EventLogger notifier,
                                   MessageBus messageBus,
                                   BusMessageFactory messageFactory) {

        this.notifier = notifier;
        this.messageBus = messageBus;
        this.stringResolver = stringResolver;
        this.messageFactory = messageFactory;
    }

    public synchronized EnterpriseServiceStatus getStatus() {
        return status;
    }

    public synchronized void updateStatus(EnterpriseServiceStatus newStatus) {

        // Compares codes, so setting the same status twice announces only once; for example,
        // INSTALL_ACTIVE followed by INSTALL_ACTIVE sends one message.
        if(status.getStatusCode() != newStatus.getStatusCode()) {

            // Assigned before the announcements, so the new status is kept even when one of them
            // throws.
            status = newStatus;

            try {

                LOG.info("{}", newStatus.getDescription());

                String message = EnterpriseServiceStatus.getLocalizedDescription(stringResolver, newStatus);

                messageBus.sendMessage(messageFactory.createMessage(message, LogEventType.CUSTOM_MESSAGE));

                notifier.logError(message);

            } catch (Exception e) {
                // Announcement failures are only logged, so callers of updateStatus never see
                // them.
                LOG.warn("Received exception while updating enterprise status", e);
            }
        }
    }
}

/*
 * Event filter that converts each event parcelable to an EventLogEntry, logs its text, adds it to
 * the injected EventLogger and returns true for every message.
 */
package agent.messaging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.afw.cope.CopeEventMessageParcelable;

import eventlog.EventLogEntry;
import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventMessageForwarder implements CopeEventFilter {
    private static final Logger logger = LoggerFactory.getLogger(EventMessageForwarder.class);

    private final EventLogger eventSink;

    @Inject
    EventMessageForwarder(EventLogger eventSink) {
        this.eventSink = eventSink;
    }

    /**
     * A null message throws NullPointerException here, because nothing checks it.
     */
    @Override
    public boolean accept(CopeEventMessageParcelable eventMessage) {
        final EventLogEntry logEntry = eventMessage.toEventMessage();
        logger.info("Processing event message \"{}\"", logEntry.getText());
        eventSink.addEntry(logEntry);
        return true;
    }
}

/*
 * Supplies a new TimeZoneSettingTask per command from the event logger, the time sync service and
 * the string retriever. Because OperationException is declared, a failed build becomes a
 * NoVersionTask in OperationFactory.
 */
package operations;

import com.google.inject.Inject;

import app.enrollment5.TimeZoneSettingTask;
import app.events2.MessageSender;
import app.timesync.TimeSyncService;

import eventlog.EventLogger;
import strings.StringRetriever;
import pipeline.OperationException;

public class SourceOperationFactory extends OperationFactory {
    private final TimeSyncService source;
    private final StringRetriever provider13;

    @Inject
    public SourceOperationFactory(EventLogger settings, TimeSyncService source, StringRetriever provider13) {
        super(provider13, settings);
        this.source = source;
        this.provider13 = provider13;
    }

    @Override
    protected MessageSender createOperation() throws OperationException {
        return new TimeZoneSettingTask(getSettings(), source, provider13);
    }
}

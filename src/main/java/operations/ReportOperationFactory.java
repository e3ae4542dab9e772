/*
 * Supplies a new SetStaticTimeTask per command from the event logger, the time sync manager and
 * the string retriever.
 */
package operations;

import com.google.inject.Inject;

import app.timesync.TimeSyncManager;
import app.enrollment5.SetStaticTimeTask;
import app.events2.MessageSender;

import eventlog.EventLogger;
import strings.StringRetriever;
import pipeline.OperationException;

public class ReportOperationFactory extends OperationFactory {
    private final StringRetriever provider11;
    private final TimeSyncManager reportSource;

    @Inject
    public ReportOperationFactory(StringRetriever provider11, EventLogger settings, TimeSyncManager reportSource) {
        super(provider11, settings);
        this.reportSource = reportSource;
        this.provider11 = provider11;
    }

    @Override
    protected MessageSender createOperation() throws OperationException {
        // OperationException is declared here, so a failed build is replaced by a NoVersionTask in
        // OperationFactory.
        return new SetStaticTimeTask(getSettings(), reportSource, provider11);
    }
}

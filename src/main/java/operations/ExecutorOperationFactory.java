/*
 * Supplies a new TimeSyncTask per command from the event logger, the executor service chosen by
 * the ExecutorQualifier binding, the time sync manager, the system clock and the string retriever.
 */
package operations;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import executors.ExecutorQualifier;
import app.enrollment5.TimeSyncTask;
import app.events2.MessageSender;
import app.schedule.SystemClock2;
import app.timesync.TimeSyncManager;

import eventlog.EventLogger;
import strings.StringRetriever;
import pipeline.OperationException;

public class ExecutorOperationFactory extends OperationFactory {
    private final ExecutorService executor;
    private final TimeSyncManager source;
    private final SystemClock2 resolver;
    private final StringRetriever provider12;

    @Inject
    public ExecutorOperationFactory(EventLogger settings, @ExecutorQualifier ExecutorService executor, TimeSyncManager source, SystemClock2 resolver, StringRetriever provider12) {
        super(provider12, settings);
        this.executor = executor;
        this.source = source;
        this.resolver = resolver;
        this.provider12 = provider12;
    }

    /**
     * OperationException is declared here. If building the task fails, the base class puts a
     * NoVersionTask in that command's place instead of failing the whole chain.
     */
    @Override
    protected MessageSender createOperation() throws OperationException {
        return new TimeSyncTask(getSettings(), executor, source, resolver, provider12);
    }
}

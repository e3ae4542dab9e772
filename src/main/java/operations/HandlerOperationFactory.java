/*
 * Supplies a new DownloadTask per command from the protocol-keyed download request factories, the
 * string retriever and the event logger.
 */
package operations;

import com.google.inject.Inject;

import java.util.Map;

import app.download3.DownloadRequestFactory;
import app.download3.Protocol;
import app.enrollment5.DownloadTask;
import app.events2.CommandFilter;
import app.events2.MessageSender;

import args.MultiArgExpander;

import eventlog.EventLogger;
import strings.StringRetriever;

public class HandlerOperationFactory extends OperationFactory {
    private final Map<Protocol, DownloadRequestFactory> handlers;
    private final StringRetriever provider9;

    @Inject
    public HandlerOperationFactory(Map<Protocol, DownloadRequestFactory> handlers, StringRetriever provider9, EventLogger settings) {
        super(provider9, settings);
        this.handlers = handlers;
        this.provider9 = provider9;
    }

    /**
     * Makes this pipeline's root filter a MultiArgExpander, replacing the SingleCommandExpander
     * that every other factory in this package inherits.
     */
    @Override
    public CommandFilter getRootHandler() {
        return new MultiArgExpander();
    }

    @Override
    protected MessageSender createOperation() {
        return new DownloadTask(handlers, provider9, getSettings());
    }
}

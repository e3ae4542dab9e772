/*
 * Base for the pipeline factories in this package. createExecutor takes a batch of commands, asks
 * the subclass for one task per command through createOperation, and pairs each task with its
 * command's arguments. It then wraps them all in a ChainTask that uses the shared string retriever
 * and event logger. Subclasses supply createOperation and may override getRootHandler.
 */
package operations;

import java.util.Collection;
import java.util.Map;
import java.util.LinkedHashMap;

import app.enrollment5.ChainTask;
import app.enrollment5.NoVersionTask;
import app.events2.Command2;
import app.events2.CommandFilter;
import app.events2.MessageSender;
import app.events2.PipelineFactory;

import args.SingleCommandExpander;

import eventlog.EventLogger;
import strings.StringRetriever;
import pipeline.OperationException;

abstract class OperationFactory implements PipelineFactory {
    private final StringRetriever provider;
    private final EventLogger settings;

    public OperationFactory(StringRetriever provider, EventLogger settings) {
        this.provider = provider;
        this.settings = settings;
    }

    protected abstract MessageSender createOperation() throws OperationException;

    private MessageSender buildOperation(Collection<Command2> collection, EventLogger logger) {
        // Keyed by operation instance and keeps insertion order. LinkedHashMap accepts
        // nulls, so a command with null args is carried through as is.
        Map map = new LinkedHashMap();

        // An empty collection yields a ChainTask over an empty map.
        for (Command2 command : collection) {
            MessageSender operation;

            try {
                operation = createOperation();
            } catch (OperationException exception) {
                // When a subclass throws OperationException, that slot gets a NoVersionTask. The
                // failed build keeps its command's arguments and does not abort the rest of the
                // chain.
                operation = new NoVersionTask(provider);
            }

            map.put(operation, command.getArgs());
        }

        return new ChainTask(map, provider, logger);
    }

    @Override
    public CommandFilter getRootHandler() {
        return new SingleCommandExpander();
    }

    @Override
    public MessageSender createExecutor(Collection<Command2> collection) {
        return buildOperation(collection, getSettings());
    }

    protected EventLogger getSettings() {
        return settings;
    }
}

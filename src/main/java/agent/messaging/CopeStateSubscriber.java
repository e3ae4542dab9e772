package agent.messaging;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import eventlog.EventLogger;

import afw.cope.CopeService;

/**
 * Forwards state changes to the inside agent.
 */
@Singleton
public class CopeStateSubscriber {

    private final CopeService broadcastSender;
    private final CopeActionExecutor executor;
    private final EventLogger copeStateSource;

    /**
     * Creates a new state subscriber.
     * The subscriber registers itself to receive events on creation.
     *
     * @param broadcastSender used to send state changes
     * @param executor runs the registration of the listener
     * @param copeStateSource provides the state changes as events
     */
    @Inject
    CopeStateSubscriber(
            CopeService broadcastSender,
            CopeActionExecutor executor,
            EventLogger copeStateSource) {
        this.broadcastSender = broadcastSender;
        this.executor = executor;
        this.copeStateSource = copeStateSource;
        // The listener is registered in the constructor, once per instance. @Singleton keeps it to
        // one listener per injector, and calling this again would add a duplicate.
        registerStateListener();
    }

    private void registerStateListener() {
        executor.applyCopeAction(this::forwardStateChanges);
    }

    private void forwardStateChanges() {
        // Every event from the logger is passed to broadcastSender.matchesCondition.
        copeStateSource.addListener(broadcastSender::matchesCondition);
    }
}

package agent.messaging;

import tape.ObjectQueue;

/**
 * Operates on an {@link ObjectQueue} that has become available.
 */
public interface TapeQueueListener {

    /**
     * Called with the queue to operate on.
     *
     * @param queue the queue to use
     */
    void handleQueue(ObjectQueue<?> queue);
}

package agent.messaging;

import com.squareup.tape2.ObjectQueue;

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

package net.quaritor.mobicontrol;

/**
 * The agent's control service as its connection controller sees it: the pending delayed connect
 * requests that the service queues on its own handler.
 */
public interface MobiControlService {

    /**
     * Drops the connect requests still waiting on the service's handler.
     */
    void removeMessages();

    /**
     * Queues a connect request on the service's handler, run after {@code delay} milliseconds.
     */
    void sendEmptyMessageDelayed(int delay);
}

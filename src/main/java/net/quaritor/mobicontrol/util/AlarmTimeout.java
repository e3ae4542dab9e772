/*
 * Arms and cancels one-shot timeouts keyed by action, notifying a listener.
 */
package net.quaritor.mobicontrol.util;

public interface AlarmTimeout {
    void cancel(String action);
    void start(long delayMillis, TimeoutListener listener, String action);
    public interface TimeoutListener {
        void onTimeout();
    }
}

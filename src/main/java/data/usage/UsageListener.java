/*
 * Registers and unregisters UsageResultConsumer callbacks.
 */
package data.usage;

public interface UsageListener {
    void addListener(UsageResultConsumer listener);

    void removeListener(UsageResultConsumer listener);
}

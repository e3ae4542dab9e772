/*
 * Defines two ways to send a typed notification with a key-value payload, plus static helpers that
 * can substitute a default empty payload.
 */
package comm.messages;

import app.util2.KeyValueStore;

public interface NotificationSender
{
    boolean postNotification(NotifyType type, KeyValueStore nvs);

    boolean trySendNotification(NotifyType type, KeyValueStore nvs);

    static boolean postNotificationWithDefaults(
            NotificationSender instance, NotifyType type, KeyValueStore nvs, int mask, Object handler) {
        // Any non-null handler argument throws UnsupportedOperationException, so callers must pass
        // null.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: postNotification");
        }
        // When the bit with value 2 is set in mask, the given payload is ignored and an empty
        // KeyValueStore is sent instead. Example: mask 3 replaces the payload, while mask 1 keeps
        // it.
        if ((mask & 2) != 0) {
            nvs = new KeyValueStore();
        }

        return instance.postNotification(type, nvs);
    }

    static boolean trySendNotificationWithDefaults(
            NotificationSender instance, NotifyType type, KeyValueStore nvs, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trySendNotification");
        }
        // Same mask rule as in postNotificationWithDefaults.
        if ((mask & 2) != 0) {
            nvs = new KeyValueStore();
        }

        return instance.trySendNotification(type, nvs);
    }
}

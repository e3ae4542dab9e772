package jscallback;

/**
 * Exactly one default check is true for a non-null status. For a null status all three return
 * false.
 */
public interface CallbackStatus {
    Status getStatus();

    enum Status {
        SUCCESSFUL, FAILED, NONE
    }

    default boolean isFailed() {
        return getStatus() == Status.FAILED;
    }

    default boolean isSuccessful() {
        return getStatus() == Status.SUCCESSFUL;
    }

    default boolean isNone() {
        return getStatus() == Status.NONE;
    }
}

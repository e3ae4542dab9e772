package app.util2;

/**
 * A value that writes itself, field by field, into a {@link FailedUnlockAttemptManager} stream
 * (which is how it travels in an intent extra); its reader reads the fields back in the same order.
 */
public interface ResultCallback {
    void onResult(FailedUnlockAttemptManager out);
}

package app.util2;

/**
 * Whether the device's setup is complete.
 */
public interface CompletionCheck {
    boolean isComplete();

    boolean isUnconfigured();
}

package jscallback;

/**
 * Called once per registered callback, on the registry's executor, when the callback completes by
 * either a result or a timeout.
 */
public interface CallbackCleanup {
    void cleanup();
}

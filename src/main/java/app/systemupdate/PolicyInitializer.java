package app.systemupdate;

// No-op hook, invoked before each freeze period is created.
public final class PolicyInitializer {
    /**
     * Runs inside the parse loop, so any work added here repeats per entry.
     */
    public static void ensureInitialized() {
    }
}

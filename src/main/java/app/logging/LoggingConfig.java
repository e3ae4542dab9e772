package app.logging;

/**
 * This class contains build related configurations for logging package.
 */

public final class LoggingConfig {
    /**
     * Indicates if debug features/messages are enabled.
     */
    public static final boolean DEBUG_ENABLED = false;

    /**
     * These are compile-time constants. Javac inlines them into callers, so changing one requires
     * recompiling the code that uses it.
     */
    public static final String LOGGER_PACKAGE = "net.quaritor.mobicontrol.logging";

    /**
     * Build type.
     */
    public static final String BUILD_TYPE = "release";
}

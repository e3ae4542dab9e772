/*
 * Shared string keys, messages and timeouts for script handling; the private constructor prevents
 * instantiation.
 */
package app.script;

import java.util.concurrent.TimeUnit;

public final class ScriptConstants {
    public static final String UPCOMING_JS_API_VERSION = "upcomingJsApiVersion";
    public static final String USER_SCRIPT_NAME = "UserScript";
    public static final String WIPE_MESSAGE = "Wipe command received";
    public static final String WIPE_PROTECTED_DATA_MESSAGE = "Wipe with protection data command received";
    public static final String WIPE_WORK_PROFILE_MESSAGE = "Wipe work profile command received";
    public static final String REBOOT_MESSAGE = "Reboot command received";
    public static final String AGENT_RESTART_MESSAGE = "Agent restart command received";
    /**
     * 30 seconds, that is 30000 ms.
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);
    /**
     * 5 minutes, that is 300000 ms.
     */
    public static final long LONG_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5);

    private ScriptConstants() {
    }
}

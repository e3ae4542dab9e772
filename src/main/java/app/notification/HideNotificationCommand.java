/*
 * Script command that suppresses or restores one package's notifications through the injected
 * AllowListUpdater. execute reads the package name and a state flag from the first two arguments
 * and returns FAILED for a short list or an unknown state, otherwise OK.
 */
package app.notification;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HideNotificationCommand implements CommandRunner {
    private final AllowListUpdater suppressionPolicy;
    private static final int ARGUMENT_COUNT = 2;
    private static final String STATE_UNSUPPRESS = "0";
    private static final String STATE_SUPPRESS = "1";

    public static final String COMMAND_NAME = "hide_notification";
    private static final Logger LOGGER = LoggerFactory.getLogger(HideNotificationCommand.class);

    public static final Companion Companion = new Companion();

    @Inject
    public HideNotificationCommand(AllowListUpdater suppressionPolicy) {
        this.suppressionPolicy = suppressionPolicy;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        // Arguments past the second are ignored; with zero or one argument nothing is changed.
        if (arguments.length < ARGUMENT_COUNT) {
            LOGGER.error("Only {} arguments were received", arguments.length);
            return ScriptResult.FAILED;
        }
        String packageName = arguments[0];
        String state = arguments[1];
        // State "0" calls allow and "1" calls disallow, e.g. ["pkg", "1"] adds pkg to the
        // suppressed set; any other text, such as "true", fails.
        if (STATE_UNSUPPRESS.equals(state)) {
            this.suppressionPolicy.allow(packageName);
        } else if (STATE_SUPPRESS.equals(state)) {
            this.suppressionPolicy.disallow(packageName);
        } else {
            LOGGER.error("Invalid state argument received: {}", state);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }

    public static final class Companion {
        private Companion() {
        }
    }

}

/*
 * Handles the _priority_installation script command, which starts or stops a priority installation
 * through PriorityInstallManager. execute reads the option from the first argument without regard
 * to case. "start" goes to startInstallation, which needs a second argument and returns OK only
 * when the manager reports success. "stop" calls the manager's stop and returns OK. Any other
 * option, or no argument at all, returns FAILED.
 */
package commands;

import com.google.inject.Inject;

import priority.install.PriorityInstallManager;
import app.script.CommandRunner;
import app.script.ScriptResult;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Command pattern to handle a priority installation
 */
public final class PriorityInstallationCommand implements CommandRunner {
    public static final Companion COMPANION = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(PriorityInstallationCommand.class);

    private static final int ONE_ARG_MIN = 1;

    private static final int TWO_ARGS_MIN = 2;

    public static final String PRIORITY_INSTALLATION = "_priority_installation";
    public static final String START = "start";
    public static final String STOP = "stop";

    private final PriorityInstallManager priorityInstallationProcessor;

    @Inject
    public PriorityInstallationCommand(
            PriorityInstallManager priorityInstallationProcessor) {
        this.priorityInstallationProcessor = priorityInstallationProcessor;
    }

    private ScriptResult startInstallation(String[] args) {
        // The second argument is checked here rather than in execute because only start needs it,
        // so "stop" works with one argument.
        if (args.length >= TWO_ARGS_MIN) {
            ScriptResult result;
            // TWO_ARGS_MIN - 1 is index 1, the argument after "start", so "_priority_installation
            // start X" passes X.
            if (this.priorityInstallationProcessor.startInstallation(args[TWO_ARGS_MIN - 1])) {
                LOG.debug("Command {} succeeded", PRIORITY_INSTALLATION);
                result = ScriptResult.OK;
            } else {
                result = ScriptResult.FAILED;
            }

            return result;
        }
        LOG.error("Not enough parameters for {} command", PRIORITY_INSTALLATION);
        return ScriptResult.FAILED;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args.length < ONE_ARG_MIN) {
            LOG.error("Not enough parameters for {} command", PRIORITY_INSTALLATION);
            return ScriptResult.FAILED;
        }
        String option = args[0];
        // StringsKt.equals with true ignores case and accepts null on either side, so "START" and
        // "Start" both select start.
        if (StringsKt.equals(START, option, true)) {
            return startInstallation(args);
        } else if (StringsKt.equals(STOP, option, true)) {
            this.priorityInstallationProcessor.stop();
            return ScriptResult.OK;
        } else {
            LOG.debug("command {} failed", PRIORITY_INSTALLATION);
            return ScriptResult.FAILED;
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** Define a private constructor for the companion object*/
        private Companion() {}
    }
}

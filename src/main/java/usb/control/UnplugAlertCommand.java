/*
 * Script command that maps its first argument onto the unplug alert processor. No argument applies
 * the stored policy, and "wipe" or "rollback" in any letter case calls the matching processor
 * method. Anything else logs the expected format and returns FAILED. Arguments after the first are
 * ignored, and OK is returned once the chosen processor method returns.
 */
package usb.control;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.text.StringsKt;

public final class UnplugAlertCommand implements CommandRunner {

    public static final String WIPE_ARGUMENT = "wipe";
    public static final String ROLLBACK_ARGUMENT = "rollback";
    public static final String COMMAND_NAME = "__usbunplugalert";

    /**
     * Serves both as the empty argument count and as the index of the first argument.
     */
    private static final int NO_ARGUMENTS = 0;

    public static final UsageErrorResult USAGE_ERROR = new UsageErrorResult();

    private static final Logger logger = LoggerFactory.getLogger(UnplugAlertCommand.class);

    private final UnplugAlertProcessor processor;

    /**
     * The private constructor makes USAGE_ERROR the only instance, and reportUsageError can be
     * reached only from this class.
     */
    public static final class UsageErrorResult {
        private UsageErrorResult() {
        }

        private ScriptResult reportUsageError() {
            logger.error("Command should be in the format | {} <wipe> ", COMMAND_NAME);
            return ScriptResult.FAILED;
        }
    }

    @Inject
    public UnplugAlertCommand(@NotNull UnplugAlertProcessor processor) {
        this.processor = processor;
    }

    @NotNull
    @Override
    public ScriptResult execute(@NotNull String[] arguments) {
        if (arguments.length <= NO_ARGUMENTS) {
            logger.debug("apply usbdebugalert");
            processor.apply();
        } else if (StringsKt.equals(WIPE_ARGUMENT, arguments[NO_ARGUMENTS], true)) {
            logger.debug("wipe usbdebugalert");
            processor.wipe();
        } else if (StringsKt.equals(ROLLBACK_ARGUMENT, arguments[NO_ARGUMENTS], true)) {
            logger.debug("rollback usbdebugalert");
            processor.rollback();
        } else {
            return USAGE_ERROR.reportUsageError();
        }

        return ScriptResult.OK;
    }
}

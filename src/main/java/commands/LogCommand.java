/*
 * Reads a level flag and a message from script arguments and passes the message to LogService at
 * error, warning or info level.
 */
package commands;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for the "log" script command.
 */
public class LogCommand implements CommandRunner {
    public static final String COMMAND_NAME = "log";

    private static final int ARG_COUNT = 2;
    private static final char FLAG_PREFIX = '-';

    private static final Logger LOGGER = LoggerFactory.getLogger(LogCommand.class);

    private final LogService logService;

    @Inject
    LogCommand(final LogService logService) {
        this.logService = logService;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        // Both a flag and a message are required; a third argument onwards is ignored.
        if (arguments.length < ARG_COUNT) {
            LOGGER.error("Not enough params {}", Arrays.toString(arguments));
            return ScriptResult.FAILED;
        }

        String flag = arguments[0].toLowerCase();
        // The flag is lowercased, and only its second character counts after a leading '-': "-E"
        // gives 'e' and "-warn" gives 'w', while "-", "x" or "-d" all fall through to info.
        char logMode = flag.length() < 2 || flag.charAt(0) != FLAG_PREFIX ? 'i' : flag.charAt(1);
        String logMessage = arguments[1];

        switch (logMode) {
            case 'e':
                logService.logError(logMessage);
                break;
            case 'w':
                logService.logWarning(logMessage);
                break;
            default:
                logService.logInfo(logMessage);
        }

        return ScriptResult.OK;
    }
}

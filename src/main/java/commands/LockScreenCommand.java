/*
 * Turns the feature behind an injected FeatureStateToggle on or off from the script argument
 * "enable" or "disable". execute first checks that an argument exists; a missing one is written to
 * the log and also sent on the bus as a warning-level device error. setLockScreen then maps the
 * first argument onto setFeatureEnabled.
 */
package commands;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import lockdown.FeatureStateToggle;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockScreenCommand implements CommandRunner {
    public static final String COMMAND_NAME = "lockscreen";
    private static final int ARG_COUNT = 1;
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";

    private static final Logger LOGGER = LoggerFactory.getLogger(LockScreenCommand.class);

    private final FeatureStateToggle lockScreenManager;
    private final MessageBus messageSender;

    @Inject
    public LockScreenCommand(FeatureStateToggle lockScreenManager, MessageBus messageSender) {
        this.lockScreenManager = lockScreenManager;
        this.messageSender = messageSender;
    }

    private ScriptResult setLockScreen(String[] args) {
        String lockscreen = args[0];
        // Matching is case-sensitive, so "Enable" or "off" returns FAILED without touching the
        // toggle and without the bus message that a missing argument triggers. Arguments after the
        // first are ignored.
        switch (lockscreen) {
            case ENABLE:
                lockScreenManager.setFeatureEnabled(true);
                break;
            case DISABLE:
                lockScreenManager.setFeatureEnabled(false);
                break;
            default:
                return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }

    /**
     * Only a lower bound is checked, so ["enable", "x"] passes and the extra element is never
     * read.
     */
    private static boolean checkArguments(String[] arguments) {
        if (arguments.length < ARG_COUNT) {
            LOGGER.error("Not enough params {}", Arrays.toString(arguments));
            return false;
        }

        return true;
    }

    private void sendError(String text) {
        messageSender.sendMessageSilently(DsMessage.create(text, LogEventType.DEVICE_ERROR, LogLevel.WARN));
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        if (checkArguments(args)) {
            return setLockScreen(args);
        } else {
            sendError("Invalid argument in lockscreen command!");
            return ScriptResult.FAILED;
        }
    }
}

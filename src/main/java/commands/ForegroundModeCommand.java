/*
 * Runs as a script command that turns one argument into a foreground or background request and
 * sends it on the message bus. Four values, in any case, select foreground. Any other value
 * selects background.
 */
package commands;

import com.google.inject.Inject;

import app.control.MessageType;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForegroundModeCommand implements CommandRunner {
    public static final String NAME = "foregroundmode";
    private static final String ENABLE = "enable";
    private static final String TRUE_VALUE = "true";
    private static final String ON_VALUE = "on";
    private static final String ONE_VALUE = "1";
    private static final int ARG_COUNT = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(ForegroundModeCommand.class);

    private final MessageBus messageBus;

    @Inject
    ForegroundModeCommand(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        // Zero arguments or two or more arguments fail before anything is sent.
        if (args.length != ARG_COUNT) {
            LOGGER.error("{} requires exactly one parameter", NAME);
            return ScriptResult.FAILED;
        }

        // The value is lowercased with the default locale, so "ON" and "True" match the constants
        // below.
        final String value = args[0].toLowerCase();
        // For example, "Enable" becomes "enable" and selects foreground. The values "off", "0",
        // "yes" and "" all select background.
        final boolean setForeground =
                ONE_VALUE.equals(value)
                        || ENABLE.equals(value)
                        || TRUE_VALUE.equals(value)
                        || ON_VALUE.equals(value);

        final MessageType mode = setForeground ? MessageType.SET_FOREGROUND : MessageType.SET_BACKGROUND;
        // The chosen message type converts itself into the bus message.
        messageBus.send(mode.asMessage());
        return ScriptResult.OK;
    }
}

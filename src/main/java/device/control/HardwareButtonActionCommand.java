/*
 * Script command handler that sets a hardware button's press action. execute parses the arguments,
 * checks the button name and press type, and passes valid input to the subclass's applyAction,
 * which is expected to write through updateButtonAction to a content provider. A successful update
 * is mirrored into UserButtonSettings. Bad arguments and parse failures return FAILED, and they
 * are reported on the message bus as DEVICE_ERROR events at WARN level.
 */
package device.control;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.util2.DeviceOperationException;
import comm.messages.LogEventType;
import app.messagebus.MessageBus;
import ds.message.LogLevel;
import app.script.CommandParser;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * handler for the hardware button action command
 */
public abstract class HardwareButtonActionCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(HardwareButtonActionCommand.class);
    private static final String[] BUTTON_NAMES =
            new String[]{"a1", "a2", "a3", "side_left", "a1_a2", "a2_a3", "a1_a3"};
    /**
     * Set built once from BUTTON_NAMES for the lookup in isValidAction; names match
     * case-sensitively, unlike the press type.
     */
    private static final Set<String> validButtons = new HashSet<>(Arrays.asList(BUTTON_NAMES));
    /**
     * The two press types are compared ignoring case, so "LONG" and "Short" are accepted.
     */
    private static final String PRESS_SHORT = "short";
    private static final String PRESS_LONG = "long";
    /**
     * Script command name under which this handler is looked up.
     */
    public static final String COMMAND_NAME = "set_hardware_button_action";

    private final Context context;
    private final MessageBus responder;
    private final CommandParser argumentParser;
    /**
     * Keeps the last successful provider update so it can be read back later.
     */
    private final UserButtonSettings settingsStore;

    /**
     * base ctor for button action handler
     * @param context
     * @param responder
     * @param argumentParser
     * @param settingsStore
     */
    public HardwareButtonActionCommand(final Context context, final MessageBus responder,
            final CommandParser argumentParser, final UserButtonSettings settingsStore) {
        this.context = context;
        this.responder = responder;
        this.argumentParser = argumentParser;
        this.settingsStore = settingsStore;
    }

    /**
     * check if current command args are valid
     * @param parsedCommand
     * @return true if the press type and button are valid
     */
    protected boolean isValidAction(CommandParser.ParsedCommand parsedCommand) {
        // Both parts must hold. For example, a parsed command named "a1_a2" with the argument
        // "Long" passes, while "A1" with "short" fails on the case-sensitive button check.
        return (PRESS_SHORT.equalsIgnoreCase(parsedCommand.getArgument())
                || PRESS_LONG.equalsIgnoreCase(parsedCommand.getArgument())) && validButtons.contains(
                parsedCommand.getCommandName());
    }

    /**
     * actually make calls to provider to update button actions
     * @param contentValues
     * @param selection
     * @param contentUri
     */
    protected void updateButtonAction(ContentValues contentValues, String selection, Uri contentUri) {
        final ContentResolver contentResolver = context.getContentResolver();
        // The selection string alone filters the rows; no selection arguments are passed.
        final int updatedRows = contentResolver.update(contentUri, contentValues, selection, null);
        // Values and selection are stored only when at least one row changed, so the saved state
        // tracks what the provider actually accepted.
        if (updatedRows > 0) {
            settingsStore.saveValues(contentValues);
            settingsStore.saveSelectArg(selection);
        } else {
            // This failure is only logged and sent on the bus; nothing is thrown, so execute still
            // returns OK.
            LOG.warn("button action update failed");
            responder.send(DsMessage.create("button action update failed", LogEventType.DEVICE_ERROR, LogLevel.WARN));
        }
    }

    /**
     * main entry point
     * @param args
     * @return
     * @throws ShebangException
     */
    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        try {
            // Parsing happens inside the try, so a DeviceOperationException from the parser or
            // from applyAction ends in the same FAILED path.
            CommandParser.ParsedCommand parsedCommand = argumentParser.parse(args);
            if (isValidAction(parsedCommand)) {
                applyAction(parsedCommand);
            } else {
                LOG.error("wrong arguments passed");
                responder.send(DsMessage.create("wrong arguments passed", LogEventType.DEVICE_ERROR, LogLevel.WARN));
                return ScriptResult.FAILED;
            }
        } catch (DeviceOperationException ex) {
            LOG.error("{}", ex.getMessage(), ex);
            responder.send(DsMessage.create(ex.getMessage(), LogEventType.DEVICE_ERROR, LogLevel.WARN));
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

    /**
     * abstract method for calling provider in order to set button actions
     * @param parsedCommand
     */
    protected abstract void applyAction(CommandParser.ParsedCommand parsedCommand);

}

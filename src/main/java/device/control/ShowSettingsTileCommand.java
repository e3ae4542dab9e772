/*
 * Script command "show_settings_tile <tile> <0|1>" that shows or hides a device settings tile by
 * broadcasting an intent with a boolean "VISIBLE" extra. The tile names backup_reset and
 * system_update, matched ignoring case, choose the broadcast action. Every argument error leads to
 * the same result: too few arguments, an unknown tile, a non-integer value, or a value other than
 * 0 or 1. The command sends a generic device-error warning on the bus, logs the exception and
 * returns FAILED.
 */
package device.control;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.CommandLineArgs;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import app.util2.DeviceOperationException;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowSettingsTileCommand implements CommandRunner {

    public static final String COMMAND_NAME = "show_settings_tile";
    /**
     * Counted on the raw array before parsing, so fewer than two entries fail fast with their own
     * message.
     */
    private static final int REQUIRED_ARG_COUNT = 2;

    private static final String BACKUP_RESET_ARG = "backup_reset";
    private static final String SYSTEM_UPDATE_ARG = "system_update";

    private static final int ENABLED_VALUE = 1;
    private static final int DISABLED_VALUE = 0;

    private static final String BACKUP_RESET_ACTION = "com.garmin.android.intent.action.SHOW_BACKUP_AND_RESET";
    private static final String SYSTEM_UPDATES_ACTION = "com.garmin.android.intent.action.SHOW_SYSTEM_UPDATES";

    private static final Logger logger = LoggerFactory.getLogger(ShowSettingsTileCommand.class);

    private final Context context;
    private final MessageBus messageSender;

    @Inject
    public ShowSettingsTileCommand(Context context, MessageBus messageSender) {
        this.context = context;
        this.messageSender = messageSender;
    }

    private static String resolveAction(CommandLineArgs args) throws DeviceOperationException {
        final String intentAction;
        // Positional argument 0 names the tile. Any name other than the two known ones throws, so
        // no broadcast is sent for it.
        String action = args.getPositionalArg(0).get();

        if (BACKUP_RESET_ARG.equalsIgnoreCase(action)) {
            intentAction = BACKUP_RESET_ACTION;
        } else if (SYSTEM_UPDATE_ARG.equalsIgnoreCase(action)) {
            intentAction = SYSTEM_UPDATES_ACTION;
        } else {
            throw new DeviceOperationException("Invalid arguments");
        }

        return intentAction;
    }

    /**
     * Only 0 and 1 are accepted: 1 gives visible, 0 gives hidden, and 2 or -1 throw
     * DeviceOperationException.
     */
    private static boolean parseVisibility(int value) throws DeviceOperationException {
        final boolean isVisible;
        if (ENABLED_VALUE == value) {
            isVisible = true;
        } else if (value == DISABLED_VALUE) {
            isVisible = false;
        } else {
            throw new DeviceOperationException("Invalid argument");
        }
        return isVisible;
    }

    private void sendErrorMessage(String message) {
        messageSender.sendMessage(DsMessage.create(message, LogEventType.DEVICE_ERROR, LogLevel.WARN));
    }

    private void broadcastVisibility(String action, boolean isVisible) {
        // The intent carries only an action and the VISIBLE extra; delivery depends on which
        // receivers registered for that action.
        final Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("VISIBLE", isVisible);
        context.sendBroadcast(intent);
    }

    private static void checkArgumentCount(String[] args) throws DeviceOperationException {
        if (args.length < REQUIRED_ARG_COUNT) {
            throw new DeviceOperationException("Not enough parameters for show/hide settings tile");
        }
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        try {
            checkArgumentCount(args);

            final CommandLineArgs cmdLineArgs = CommandLineArgs.parse(args);
            final String intentAction = resolveAction(cmdLineArgs);
            // A value such as "yes" throws NumberFormatException, which is caught alongside the
            // argument errors.
            final int value = Integer.parseInt(cmdLineArgs.getPositionalArg(1).get());
            final boolean isVisible = parseVisibility(value);

            broadcastVisibility(intentAction, isVisible);

        } catch (NumberFormatException | DeviceOperationException e) {
            // The bus message is the same for every failure; the specific cause appears only in
            // the log.
            sendErrorMessage("apply " + COMMAND_NAME + " command failed");
            logger.error("Exception: ", e);

            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }
}

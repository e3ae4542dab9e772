/*
 * Script command that edits the set of packages allowed to communicate across profiles. execute
 * checks the argument count, lowercases the action and passes the remaining arguments to
 * executeAction. That method asks CrossProfilePackagesManager to add, remove, clear or list
 * packages. A list, or an unknown action, is reported back through the message bus as an INFO
 * custom message.
 */
package app.crossprofile;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import strings.StringKey;
import strings.StringRetriever;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

public class CrossProfileCommand implements CommandRunner {

    public static final String COMMAND_NAME = "crosprofilecomm";
    private static final int MIN_PARAMETER_COUNT = 1;
    private static final String ACTION_ADD = "add";
    private static final String ACTION_REMOVE = "remove";
    private static final String ACTION_LIST = "list";
    private static final String ACTION_RESET = "reset";
    private static final Logger LOGGER = LoggerFactory.getLogger(CrossProfileCommand.class);
    private final CrossProfilePackagesManager crossProfilePackagesManager;
    private final StringRetriever localizer;
    private final BusMessageFactory messageFactory;
    private final MessageBus messenger;

    @Inject
    public CrossProfileCommand(CrossProfilePackagesManager crossProfilePackagesManager, StringRetriever localizer, BusMessageFactory messageFactory, MessageBus messenger) {
        this.crossProfilePackagesManager = crossProfilePackagesManager;
        this.localizer = localizer;
        this.messageFactory = messageFactory;
        this.messenger = messenger;
    }

    /**
     * Every branch, including an unknown action, returns OK; an unknown action only sends the
     * localized invalid-parameters text. The extras may be empty: "add" alone reapplies the stored
     * set unchanged.
     */
    private ScriptResult executeAction(String action, String[] extras) {
        switch (action) {
            case ACTION_ADD:
                crossProfilePackagesManager.setPackages(extras);
                break;
            case ACTION_REMOVE:
                crossProfilePackagesManager.removePackages(extras);
                break;
            case ACTION_LIST:
                // The list shows what DevicePolicyManager currently reports, not the stored
                // settings value.
                String msg = localizer.getString(StringKey.CROSS_PROFILE_COMM_PACKAGES,
                        crossProfilePackagesManager.getPackagesAsString());
                LOGGER.debug("{}", msg);
                messenger.sendMessage(
                        messageFactory.createMessageWithLevel(msg, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
                break;
            case ACTION_RESET:
                crossProfilePackagesManager.clearPackages();
                break;
            default:
                String text = localizer.getString(StringKey.INVALID_PARAMETERS_FOR_COMMAND, COMMAND_NAME);
                LOGGER.debug("Error {}", text);
                messenger.sendMessage(messageFactory.createMessageWithLevel(text, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
                break;
        }
        LOGGER.debug("Completed {} command", COMMAND_NAME);
        return ScriptResult.OK;
    }

    @Override
    public ScriptResult execute(String[] parameters) {
        LOGGER.debug("Executing {} {}", COMMAND_NAME, Arrays.toString(parameters));
        // An empty parameter array fails here without sending any bus message.
        if (parameters.length < MIN_PARAMETER_COUNT) {
            LOGGER.error("Not enough parameters for {}: {}", COMMAND_NAME, Arrays.toString(parameters));
            return ScriptResult.FAILED;
        }
        // Locale.ENGLISH keeps the match independent of the device locale. Example: ["Add",
        // "com.a", "com.b"] gives the action "add" with extras ["com.a", "com.b"].
        return executeAction(parameters[0].toLowerCase(Locale.ENGLISH), Arrays.copyOfRange(parameters, 1, parameters.length));
    }
}

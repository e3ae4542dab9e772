/*
 * Script command that sets the SIM PIN change restriction for one SIM through
 * RestrictSimPinChangeManager and returns OK or FAILED. When the manager reports a failure, it
 * also sends a localized error on the message bus.
 */
package net.quaritor.mobicontrol.phone;

import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;

import comm.messages.LogEventType;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import strings.StringKey;
import strings.StringRetriever;

import javax.inject.Inject;

public final class BlockSimPinChangeCommand implements CommandRunner {
    public static final String NAME = "restrict_sim_pin_change";

    /**
     * Only the exact string "1" enables; "0", "true" or anything else disables.
     */
    private static final String ENABLED_VALUE = "1";
    /**
     * Argument 0 is the on/off flag and argument 1 the ICC id; extra arguments are ignored.
     */
    private static final int ARGUMENTS_MINIMUM_LENGTH = 2;

    private final RestrictSimPinChangeManager restrictSimPinChangeManager;
    private final MessageBus messageBus;
    private final StringRetriever stringRetriever;
    private final BusMessageFactory dsMessageMaker;

    @Inject
    public BlockSimPinChangeCommand(
            final RestrictSimPinChangeManager restrictSimPinChangeManager,
            final MessageBus messageBus,
            final StringRetriever stringRetriever,
                             final BusMessageFactory dsMessageMaker) {
        this.restrictSimPinChangeManager = restrictSimPinChangeManager;
        this.messageBus = messageBus;
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = dsMessageMaker;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        if (arguments.length >= ARGUMENTS_MINIMUM_LENGTH) {
            final boolean isEnabled = ENABLED_VALUE.equals(arguments[0]);
            final String iccId = arguments[1];

            // StringKey.EMPTY means success; any other key names the failure reason.
            final StringKey result = restrictSimPinChangeManager.setState(isEnabled, iccId);

            if (result == StringKey.EMPTY) {
                return ScriptResult.OK;
            } else {
                // Chooses the lock or unlock failure template by the requested state and fills it
                // with the text of the failure reason.
                messageBus.send(dsMessageMaker.createMessageWithLevel(stringRetriever.getString(isEnabled
                                ? StringKey.SIM_PIN_LOCK_FAILED : StringKey.SIM_PIN_UNLOCK_FAILED, stringRetriever.getText(result)),
                                LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
            }
        }
        // Also reached with fewer than two arguments, in which case no bus message is sent.
        return ScriptResult.FAILED;
    }

}

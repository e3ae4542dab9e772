/*
 * Reset-password variant of the unsupported-command base, whose execute reports the reset-password
 * command name as not supported and returns FAILED.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import com.google.inject.Inject;

import app.setup.ResourceIds;

import app.messagebus.MessageBus;

public class InvalidResetPasswordCommand extends InvalidCommand {
    @Inject
    public InvalidResetPasswordCommand(Context context, MessageBus messageBus) {
        super(context, messageBus);
    }

    @Override
    protected int getCommandNameId() {
        return ResourceIds.RESET_PASSWORD_COMMAND_NAME;
    }
}

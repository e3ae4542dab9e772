/*
 * Unlock variant of the unsupported-command base, supplying the unlock command name resource so
 * that execute reports it as not supported and fails.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import com.google.inject.Inject;

import app.setup.ResourceIds;

import app.messagebus.MessageBus;

public class InvalidUnlockCommand extends InvalidCommand {
    @Inject
    public InvalidUnlockCommand(Context context, MessageBus messageBus) {
        super(context, messageBus);
    }

    @Override
    protected int getCommandNameId() {
        return ResourceIds.UNLOCK_COMMAND_NAME;
    }
}

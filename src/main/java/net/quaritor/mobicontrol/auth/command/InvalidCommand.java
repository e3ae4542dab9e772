/*
 * Base for unavailable commands. Execute turns a string resource id chosen by the subclass into
 * text and sends it on the message bus as a feature-not-supported message, ignoring the arguments.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import app.script.CommandRunner;
import app.script.ScriptResult;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import comm.messages.LogEventType;

import app.messagebus.MessageBus;

/**
 * Reports the command as not supported and fails.
 */
public abstract class InvalidCommand implements CommandRunner {
    private final Context context;
    private final MessageBus messageBus;

    public InvalidCommand(Context context, MessageBus messageBus) {
        this.context = context;
        this.messageBus = messageBus;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        messageBus.sendMessage(DsMessage.create(context.getString(getCommandNameId()), LogEventType.FEATURE_NOT_SUPPORTED));
        return ScriptResult.FAILED;
    }

    /**
     * Must return a valid string resource id, because execute passes it to Context.getString.
     */
    protected abstract int getCommandNameId();
}

/*
 * Stop manager for devices that cannot stop applications: each request posts an
 * unsupported-script-command event on the message bus and returns false.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

/**
 * Simple NoOp AppStop manager - nothing to see here move along
 */
public class NoopApplicationStopManager implements ApplicationStopManager {
    private final MessageBus messageBus;

    @Inject
    public NoopApplicationStopManager(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public boolean stopApplication(final String applicationName) {
        // The event names the kill_application command, not the requested package, which is
        // ignored.
        messageBus.sendMessage(DsMessage.create("kill_application", LogEventType.SCRIPT_COMMAND_UNSUPPORTED));
        return false;
    }
}

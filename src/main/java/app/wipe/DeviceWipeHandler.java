/*
 * Wipe actions that keep the report-only no-op wipeAgent. In broadcastPostWipe, they call
 * WipeCommandSender directly on the caller's thread before the inherited broadcast task is queued
 * on the pipeline.
 */
package app.wipe;

import com.google.inject.Inject;

import app.messagebus.MessageBus;

import execution.Pipeline;

public class DeviceWipeHandler extends ReportOnlyWipeActions {
    private final WipeCommandSender commandSender;

    @Inject
    public DeviceWipeHandler(AgentWiper wiper, MessageBus broadcaster, Pipeline agentActions, final WipeCommandSender commandSender) {
        super(wiper, broadcaster, agentActions);
        this.commandSender = commandSender;
    }

    @Override
    public void broadcastPostWipe() {
        commandSender.sendWipeCommand();
        super.broadcastPostWipe();
    }
}

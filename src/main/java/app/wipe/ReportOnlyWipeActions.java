/*
 * Wipe actions that still broadcast POST_AGENT_WIPE but never call AgentWiper, because wipeAgent
 * is overridden to do nothing.
 */
package app.wipe;

import com.google.inject.Inject;

import app.messagebus.MessageBus;

import execution.Pipeline;

public class ReportOnlyWipeActions extends DefaultWipeActions {

    @Inject
    public ReportOnlyWipeActions(AgentWiper wiper, MessageBus broadcaster, Pipeline agentActions) {
        super(wiper, broadcaster, agentActions);
    }

    @Override
    public void wipeAgent() {
        // no-op
    }
}

package net.quaritor.mobiscan.provisioning;

/**
 * Handles raw messages against the MobiControl agent.
 */
public class AgentRawProvisioningBroadcastReceiver extends BaseRawProvisioningBroadcastReceiver {

    @Override
    protected boolean isIntentProcessAllowed() {
        // Provisioning is accepted only while discovery reports installed and the agent is not yet
        // configured.
        return getDiscoveryManager().isInstalled() && !getAgentManager().isConfigured();
    }

}

package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import app.agent.AgentRestarter;
import app.policy.AgentConfiguration;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel2;
import app.policy.RcStateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activates or deactivates the dormant ELM module depending on the license result.
 */
public class DormantMdmHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(DormantMdmHandler.class);

    private final AgentConfiguration agentConfiguration;

    private final RcStateListener agentConfigurationManager;

    private final AgentRestarter agentRestartManager;

    /**
     * Constructor
     * @param agentConfiguration               Used for updating module activation
     * @param agentConfigurationManager        Used for updating module activation
     * @param agentRestartManager              Used for restarting the agent
     */
    @Inject
    public DormantMdmHandler(final AgentConfiguration agentConfiguration,
                             final RcStateListener agentConfigurationManager,
                             final AgentRestarter agentRestartManager) {
        this.agentConfiguration = agentConfiguration;
        this.agentConfigurationManager = agentConfigurationManager;
        this.agentRestartManager = agentRestartManager;
    }

    private void restartAgent() {
        LOGGER.warn("Restarting agent to activate/deactivate ELM/KPE");
        agentRestartManager.restartAgent();
    }

    /**
     * Handles license error event for the dormant MDMs
     *
     */
    public void handleDormantMdmOnLicenseError() {
        final ApiConfiguration apiConfiguration = agentConfiguration.getApiConfiguration();
        final DeviceModel2 elmModel = DeviceModel2.SAMSUNG_ELM;
        // If ELM is already dormant, the error needs no action and the agent is not restarted.
        // Otherwise ELM is disabled and the agent restarts to apply it.
        if (apiConfiguration.isDormant(elmModel)) {
            return;
        }
        agentConfigurationManager.onMdmDisabled(elmModel);
        restartAgent();
    }

    /**
     * Handles license success event for the dormant MDMs
     *
     */
    public void handleDormantMdmOnLicenseSuccess() {
        final ApiConfiguration apiConfiguration = agentConfiguration.getApiConfiguration();
        final DeviceModel2 elmModel = DeviceModel2.SAMSUNG_ELM;
        // Only a dormant ELM is woken. It is enabled, configuration listeners are reset, and the
        // agent restarts. An active ELM leaves success as a no-op.
        if (apiConfiguration.isDormant(elmModel)) {
            agentConfigurationManager.onMdmEnabled(elmModel);
            agentConfigurationManager.onReset();
            restartAgent();
        }
    }
}

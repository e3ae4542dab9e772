/*
 * Singleton enrollment manager that hands every dependency unchanged to the base manager and keeps
 * its checks. It adds one step: when the current run includes agent enrollment, it also queues the
 * agent start command.
 */
package enrollment2;

import executors.ExecutorQualifier;
import app.enrollment4.ConfigurationItemType;
import app.events2.Command2;
import app.events2.EventDispatcher;
import app.events2.PipelineFactory;
import app.messagebus.MessageBus;
import app.policy.AgentConfiguration;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

@Singleton
public class AgentEnrollmentManager extends BaseEnrollmentManager {

    @Inject
    public AgentEnrollmentManager(Map<ConfigurationItemType, ConfigurationItemType> configurationItemRegistry,
                                  Map<ConfigurationItemType, PipelineFactory> pipelineFactoryMap,
                                  AgentConfiguration agentConfiguration,
                                  DeviceAdministrationManager deviceAdministrationManager,
                                  @ExecutorQualifier ExecutorService executorService,
                                  MessageBus messageBus) {
        super(configurationItemRegistry, pipelineFactoryMap, agentConfiguration, deviceAdministrationManager, executorService, messageBus);
    }

    @Override
    protected void runChecks(EventDispatcher dispatcher) {
        // The base checks run first. The agent start command is added only after they finish, and
        // only when the dispatcher holds an agent enrollment group; otherwise the result matches
        // the base class.
        super.runChecks(dispatcher);
        if (dispatcher.hasGroup(ConfigurationItemType.AGENT_ENROLLMENT)) {
            addCommandArray(Command2.of(ConfigurationItemType.AGENT_START));
        }
    }
}

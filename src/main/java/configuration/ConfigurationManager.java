package configuration;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.enrollment4.ConfigurationItemType;
import app.events2.BaseTask;
import app.events2.Command2;
import app.events2.PipelineFactory;
import app.messagebus.MessageBus;
import app.mobiscan.MobiscanManager;
import app.policy.AgentConfiguration;
import executors.ExecutorQualifier;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The kickoff run of a MobiScan session (written from app.scan.EnrollmentScanController, which starts
 * it with the session's id): the configuration items decoded from the session's barcodes, applied
 * by the same pipelines as the enrolment's kickoff (enrollment2.AgentEnrollmentManager).
 */
@Singleton
public class ConfigurationManager extends BaseTask {
    private final MobiscanManager mobiscanManager;

    @Inject
    public ConfigurationManager(Map<ConfigurationItemType, ConfigurationItemType> pairedCommands,
                                Map<ConfigurationItemType, PipelineFactory> taskFactories,
                                AgentConfiguration agentConfiguration,
                                DeviceAdministrationManager deviceAdministrationManager,
                                @ExecutorQualifier ExecutorService executorService,
                                MessageBus messageBus,
                                MobiscanManager mobiscanManager) {
        super(pairedCommands, taskFactories, agentConfiguration, deviceAdministrationManager, executorService, messageBus);
        this.mobiscanManager = mobiscanManager;
    }

    @Override
    protected Collection<Command2> loadCommands(String sessionId) {
        return mobiscanManager.getCommands(sessionId);
    }

    @Override
    protected Collection<Command2> getPendingCommands() {
        return Collections.emptyList();
    }
}

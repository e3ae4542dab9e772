/*
 * Turns an enrollment model into the single agent-enrollment command that the task base class
 * picks up as its pending work. onEnrollmentModel replaces whatever was queued, and
 * getPendingCommands hands back that same list, so the base class only ever sees the command for
 * the latest model. The step constants give the enrollment stages as ordered integers, from idle
 * at 0 to failed at 5.
 */
package enrollment2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.events2.BaseTask;
import app.events2.Command2;
import app.events2.PipelineFactory;
import app.enrollment4.ConfigurationItemType;
import app.policy.AgentConfiguration;
import app.messagebus.MessageBus;
import executors.ExecutorQualifier;

public abstract class BaseEnrollmentManager extends BaseTask implements EnrollmentModelCallback {
    /**
     * Six, one above STEP_FAILED, the highest step value defined here.
     */
    public static final int MAX_ENROLLMENT_STEP = 6;
    public static final int STEP_CHECKING_URL = 1;
    public static final int STEP_COMPLETED = 4;
    public static final int STEP_ENROLLING = 3;
    public static final int STEP_FAILED = 5;
    public static final int STEP_IDLE = 0;
    public static final int STEP_VALIDATING = 2;
    /**
     * Holds at most one command, because each new model clears it before adding.
     */
    private final List<Command2> pendingRequests = new ArrayList<>();

    public BaseEnrollmentManager(Map<ConfigurationItemType, ConfigurationItemType> pairedCommands, Map<ConfigurationItemType, PipelineFactory> taskFactories, AgentConfiguration agentConfiguration, DeviceAdministrationManager deviceAdministrationManager, @ExecutorQualifier ExecutorService executorService, MessageBus messageBus) {
        super(pairedCommands, taskFactories, agentConfiguration, deviceAdministrationManager, executorService, messageBus);
    }

    @Override
    public void onEnrollmentModel(EnrollmentModel enrollmentModel) {
        this.pendingRequests.clear();
        // Parameter order is positional: enrollment id, site name, device class, an empty fourth
        // slot, the URL-valid flag as "true" or "false", then device name.
        String[] parameters = {enrollmentModel.getEnrollmentId(), enrollmentModel.getSiteName(), enrollmentModel.getDeviceClass(), "", Boolean.toString(enrollmentModel.isEnrollmentUrlValid()), enrollmentModel.getDeviceName()};
        this.pendingRequests.add(new Command2(ConfigurationItemType.AGENT_ENROLLMENT, parameters));
    }

    @Override
    protected final Collection<Command2> getPendingCommands() {
        // Returns the live list itself, so a later model changes what the caller holds.
        return this.pendingRequests;
    }
}

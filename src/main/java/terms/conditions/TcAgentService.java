/*
 * Runs the T&C feature. It applies a policy, passes on a user decision, wipes stored T&C state
 * when the agent is wiped, and raises a device-admin notification when the device is ready. Apply
 * and wipe queue their work on the injected Pipeline, while applyDecision and onDeviceReady run on
 * the calling thread. Decisions, screens and pending actions go through TcWorkflow, and persisted
 * state goes through TcStorage.
 */
package terms.conditions;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.feature.Feature;
import app.feature.FeatureException;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

@Subscriber
public class TcAgentService implements Feature {

    private static final Logger LOG = LoggerFactory.getLogger(TcAgentService.class);

    private final TcStorage storage;
    private final TcWorkflow workflow;
    private final DeviceAdministrationManager deviceAdminManager;
    private final AdminNotificationManager adminNotifier;
    private final Pipeline executor;

    @Inject
    public TcAgentService(final TcStorage storage,
                          final TcWorkflow workflow,
                          final DeviceAdministrationManager deviceAdminManager,
                          final AdminNotificationManager adminNotifier,
                          final Pipeline executor) {
        this.storage = storage;
        this.workflow = workflow;
        this.deviceAdminManager = deviceAdminManager;
        this.adminNotifier = adminNotifier;
        this.executor = executor;
    }

    /**
     * With no stored flag there is no policy yet, so this returns false. Otherwise acceptance is
     * needed once the enrollment state is known and the flag is NO_TC or ACCEPTED.
     */
    private boolean needsTcAcceptance() {
        if (storage.isFlagEmpty()) {
            return false;
        }

        final EnrollmentTcState enrollmentTcState = storage.getAgentState();

        return (enrollmentTcState != EnrollmentTcState.BEFORE_TC_STATUS_KNOWN && storage.isAcceptable());
    }

    @Override
    public void apply() throws FeatureException {
        executor.execute(new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() {
                // NO_TC means no policy: the pending action is dropped, and the removal dialog
                // appears only if the visible flag is set.
                if (storage.getTcState() == TcState.NO_TC) {
                    workflow.removePendingAction();
                    if (storage.isVisible()) {
                        workflow.showRemovedDialog();
                    }
                } else {
                    workflow.addPendingAction();
                    // ACCEPTED only keeps the pending action. PENDING_FOR_ACCEPTANCE or REJECTED
                    // also run handleTcDecision(false), which opens the screen only if
                    // main-visible is set.
                    if (!storage.getTcState().isPermissive()) {
                        workflow.handleTcDecision(false);
                    }
                }
            }
        });
    }

    public void applyDecision(final boolean approved) {
        // TcPendingActionWorker passes true here, which makes TcWorkflow open the terms screen.
        workflow.handleTcDecision(approved);
    }

    @Override
    public void rollback() throws FeatureException {
        // no op
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureException {
        executor.execute(new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() {
                LOG.debug("- begin");
                storage.clearAll();
                LOG.debug("- end");
            }
        });
    }

    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")
    )
    public void onDeviceReady() {
        LOG.debug("- begin");
        if (needsTcAcceptance()) {
            LOG.debug("- updating agent state, agent is admin:{}", deviceAdminManager.isAdminActive());
            // A notification is added only when acceptance is needed and the app is not an active
            // device admin.
            if (!deviceAdminManager.isAdminActive()) {
                adminNotifier.addNotification();
            }
        }
        LOG.debug("- end");
    }
}

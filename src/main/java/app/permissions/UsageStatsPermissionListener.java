package app.permissions;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.messagebus.MessageBus;
import app.agent.QualifierAnnotation;
import app.pending.PendingActionManager;
import app.pending.UsageStatsPermissionAction;
import app.permission.PermissionChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the usage-stats permission with tracking through an embedded UsageStatsGrantHandler. It
 * passes itself to that handler as both the PermissionHandler and the PermissionListener, with the
 * agent id as the tracked package. grant and onOpChanged run the inherited behaviour first and
 * then the handler's step, and stillNeedsPermission defers to the lockdown flags.
 */
public class UsageStatsPermissionListener extends UsageStatsPermission2 implements PermissionListener {
    private static final Logger LOG = LoggerFactory.getLogger(UsageStatsPermissionListener.class);
    private final UsageStatsGrantHandler usageStatsHandler;

    @Inject
    public UsageStatsPermissionListener(AppOpsManagerWrapper appOpsManagerWrapper,
                                        PendingActionManager pendingActionManager,
                                        UsageStatsPermissionAction pendingAction,
                                        LockdownSettingsStore lockdownPolicy,
                                        @Named("usage_stats") PermissionChangeListener usageStatsQueue,
                                        final MessageBus messageBus,
                                        @QualifierAnnotation String agentId,
                                        Context context) {

        super(appOpsManagerWrapper, pendingActionManager, pendingAction, agentId, context);

        // Passing this from the constructor works because the UsageStatsGrantHandler constructor
        // only stores the references, so the partly built object is not used during construction.
        usageStatsHandler = new UsageStatsGrantHandler(
                this,
                this,
                lockdownPolicy,
                usageStatsQueue,
                messageBus,
                agentId);
    }

    @Override
    public void grant() {
        super.grant();
        // Runs after the inherited grant so that the handler's isGranted check sees the state that
        // grant produced.
        usageStatsHandler.ensureGranted();
    }

    @Override
    public void onOpChanged(final String op, final String eventPackageName) {
        super.onOpChanged(op, eventPackageName);
        usageStatsHandler.handleOpChanged(op, eventPackageName);
    }

    @Override
    public void permissionGranted(ManagedPermissionType permissionType) {
        // Both grant and revoke callbacks only log; they change no state here.
        LOG.debug("Do nothing");
    }

    @Override
    public void permissionRevoked(ManagedPermissionType permissionType) {
        LOG.debug("Do nothing");
    }

    @Override
    public boolean stillNeedsPermission(ManagedPermissionType permissionType) {
        // Ignores permissionType and answers from the lockdown flags alone.
        return usageStatsHandler.isPermissionPending();
    }
}

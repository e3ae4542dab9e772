/*
 * Applies, rolls back and wipes an application run-control blacklist kept in
 * ApplicationControlSettingsStorage, and queues user-facing uninstallation requests as pending
 * actions. applyWithSettings and wipeWithSettings each hand the PayloadDispatcher a task that
 * first writes the reported settings into storage and then runs doApply or doWipe. Those methods
 * read the application list back from that same storage. Apply disables launching of each listed
 * package, rollback re-enables them, and wipe rolls back before cleaning up the stored settings.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.feature.PayloadDispatcher;
import app.feature.ReportingLifecycleFeature;
import app.feature.FeatureException;
import app.feature.PayloadDescriptor;
import app.feature.PayloadExecutor;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import app.util2.Preconditions2;

import strings.StringRetriever;

import java.util.ArrayList;
import java.util.List;

import policy.feature.FeatureType;

import net.quaritor.mobicontrol.admin.AdminContext;

import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import execution.Pipeline;

public class GenericProgramControlProcessor extends ReportingLifecycleFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericProgramControlProcessor.class);

    private final ApplicationControlManager applicationControlManager;
    private final StringRetriever stringRetriever;
    private final PendingActionManager pendingActionManager;
    private final ApplicationControlSettingsStorage arcStorage;
    private final PayloadDispatcher selfPurgingTaskHelper;

    @Inject
    public GenericProgramControlProcessor(final ApplicationControlManager applicationControlManager, final ApplicationControlSettingsStorage arcStorage,
                                          final AdminContext adminContext,
                                          final PendingActionManager pendingActionManager,
                                          final Pipeline inSchedulerPipeline,
                                          final PayloadExecutor payloadExecutor,
                                          final StringRetriever stringRetriever,
                                          final PayloadDispatcher selfPurgingTaskHelper) {
        super(adminContext, inSchedulerPipeline, payloadExecutor, arcStorage);

        this.applicationControlManager = applicationControlManager;
        this.arcStorage = arcStorage;
        this.pendingActionManager = pendingActionManager;
        this.stringRetriever = stringRetriever;
        this.selfPurgingTaskHelper = selfPurgingTaskHelper;
    }

    private ApplicationControlManager getApplicationControlManager() {
        return applicationControlManager;
    }


    /**
     * The settings must be written before doApply runs, since doApply reads the target list from
     * storage rather than from reportedSettings.
     */
    public void applyWithSettings(final KeyValueStore reportedSettings) {
        selfPurgingTaskHelper.applyPayload(() ->  {
            arcStorage.writeSettings(reportedSettings);
            doApply();
        }, getPayloadType(), new PayloadDescriptor(reportedSettings, arcStorage));
    }

    /**
     * Removes the pending action whose id AppcontrolPendingActions.createId derives from the
     * package name; the name is checked before the id is built.
     */
    void cleanupUninstallationRequest(final String packageName) {
        Preconditions2.checkNotEmpty(packageName, "packageName parameter can't be null or empty.");
        pendingActionManager.deletePendingActionById(AppcontrolPendingActions.createId(packageName));
    }

    @Override
    protected void doApply() throws FeatureException {
        final ApplicationList targetList = arcStorage.getApplicationList();
        // Only a non-empty list in BLACKLIST mode is acted on; any other mode, or an empty list,
        // returns without change.
        if (!targetList.isEmpty() && targetList.isSameMode(ProgramControlMode.BLACKLIST)) {
            List<String> failedPackages = new ArrayList<>();
            for (final String packageName : targetList.getPackageNames()) {
                LOGGER.debug("Disabling package {}", packageName);
                // A failure on one package is logged and recorded, and the loop goes on with the
                // rest; a single FeatureException is thrown only after every package has been
                // tried.
                try {
                    getApplicationControlManager().disableApplicationLaunch(packageName);
                } catch (ApplicationControlManagerException e) {
                    LOGGER.warn("Failed to apply blacklist for {}}", packageName, e);
                    failedPackages.add(e.getPackageName());
                }
            }
            if (!failedPackages.isEmpty()) {
                throw new FeatureException("appcontrol", "Apply failed - one or more items could not be disabled");
            }
        }
    }


    @Override
    protected void doRollback() throws FeatureException {
        final ApplicationList currentList = arcStorage.getApplicationList();
        // Re-enables launching for the list as stored now, under the same non-empty BLACKLIST
        // condition as apply, collecting failures in the same way.
        if (!currentList.isEmpty() && currentList.isSameMode(ProgramControlMode.BLACKLIST)) {
            List<String> failedPackages = new ArrayList<>();
            for (final String packageName : currentList.getPackageNames()) {
                LOGGER.debug("Enabling package {}", packageName);
                try {
                    getApplicationControlManager().enableApplicationLaunch(packageName);
                } catch (ApplicationControlManagerException e) {
                    LOGGER.warn("Failed to rollback blacklist for {}", packageName, e);
                    failedPackages.add(e.getPackageName());
                }
            }
            if (!failedPackages.isEmpty()) {
                throw new FeatureException("appcontrol", "Rollback failed - one or more items could not be enabled");
            }
        }
    }

    @Override
    protected void doWipe() throws FeatureException {
        // Rollback runs first, and if it throws, the settings are not cleaned up. The list is read
        // after rollback, so cleanupSettings gets the list as it is stored at that point.
        doRollback();
        final ApplicationList currentList = arcStorage.getApplicationList();
        arcStorage.cleanupSettings(currentList);
    }

    /**
     * Identifies these payloads as APP_RUN_CONTROL to the dispatcher and to the base feature.
     */
    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.APP_RUN_CONTROL;
    }


    /**
     * Always returns true. The pending action is queued first, and only then is the payload
     * reported as waiting for the user.
     */
    public boolean requestUninstallation(final String packageName) {
        Preconditions2.checkNotEmpty(packageName, "packageName parameter can't be null or empty.");
        boolean result = true;
        pendingActionManager.addPendingAction(AppcontrolPendingActions.createUninstallAction(stringRetriever, packageName));
        selfPurgingTaskHelper.markPendingUserAction(arcStorage);
        return result;
    }

    public void wipeWithSettings(final KeyValueStore reportedSettings) {
        // Same order as applyWithSettings: the settings are written first, so doWipe rolls back
        // and cleans up the list just received.
        selfPurgingTaskHelper.applyPayload(()-> {
            arcStorage.writeSettings(reportedSettings);
            doWipe();
        }, getPayloadType(), new PayloadDescriptor(reportedSettings, arcStorage));
    }
}

package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import app.text.Joiner2;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.permission.PermissionChangeListener;

import app.permissions.PermissionListener;
import app.permissions.PermissionHandler;
import app.permissions.ManagedPermissionType;

public class TimerPollingManualBlacklistManager implements ManualBlacklistManager, PermissionListener {

    /**
     * Delay in milliseconds between the end of one poll and the start of the next. 333 gives
     * roughly three polls per second.
     */
    public static final int POLL_PERIOD_MILLIS = 333;

    private static final Logger LOGGER = LoggerFactory.getLogger(TimerPollingManualBlacklistManager.class);

    private final ScheduledTaskHelper scheduledTaskHelper;
    private final PollActivitiesTask task;
    private final ManualBlacklistChecker manualBlacklistChecker;
    private final PermissionHandler usageStatsPermissionManager;
    private final PermissionChangeListener appOpsPermissionListener;

    /**
     * @param manualBlacklistChecker        - inject {@link ManualBlacklistChecker} instance
     * @param scheduleTaskHelper            - helps to schedule {@link PollActivitiesTask}
     * @param task                          - {@link PollActivitiesTask} instance
     * @param usageStatsPermissionManager   - instance of {@link PermissionHandler}
     * @param appOpsPermissionListener      - instance of {@link PermissionChangeListener}
     */
    @Inject
    public TimerPollingManualBlacklistManager(final ManualBlacklistChecker manualBlacklistChecker,
                                                final ScheduledTaskHelper scheduleTaskHelper,
                                                final PollActivitiesTask task,
                                                @Named("usage_stats") final PermissionHandler usageStatsPermissionManager,
                                                @Named("usage_stats") final PermissionChangeListener appOpsPermissionListener) {
        this.manualBlacklistChecker = manualBlacklistChecker;
        this.scheduledTaskHelper = scheduleTaskHelper;
        this.task = task;
        this.usageStatsPermissionManager = usageStatsPermissionManager;
        this.appOpsPermissionListener = appOpsPermissionListener;
    }

    private boolean manualBlacklistIsBlockingApps() {
        return manualBlacklistChecker.isEnabled() && manualBlacklistChecker.isNotEmpty();
    }

    /**
     * The checker is configured before scheduling because the first run starts with no delay and
     * must see the new blacklist. Calling this while already running reschedules the task.
     */
    private void start(final Collection<String> packageNamesToBlock, final Collection<String> lockdownActivitiesToAllow) {
        LOGGER.debug("- begin");
        LOGGER.debug("Blocked pkgs: {}", Joiner2.on(",").join(packageNamesToBlock));
        manualBlacklistChecker.setEnabled(true);
        manualBlacklistChecker.setBlacklist(packageNamesToBlock);
        manualBlacklistChecker.setAllowedLockdownActivities(lockdownActivitiesToAllow);

        doPreStartOperations();

        scheduledTaskHelper.scheduleTask(task, POLL_PERIOD_MILLIS);
        LOGGER.debug("- end");
    }

    /**
     * The listener is told about the revocation before the checker is disabled. killTask then
     * cancels polling and unregisters the screen receiver.
     */
    private synchronized void stop() {
        LOGGER.debug("- begin");

        doPostStopOperations();

        manualBlacklistChecker.setEnabled(false);

        scheduledTaskHelper.killTask();
        LOGGER.debug("- end");
    }

    /**
     * Apply black list settings based on parameters: starts black list if it was stopped, stops black list if it was started
     *
     * @param packageNamesToBlock    packages that will be blocked
     * @param activitiesToAllow      We will allow launching the activities specified by this collection
     */
    @Override
    public synchronized void applyBlacklistSettings(final Collection<String> packageNamesToBlock, final Collection<String> activitiesToAllow) {
        // An empty block list always stops polling, and activitiesToAllow is ignored in that case.
        if (packageNamesToBlock.isEmpty()) {
            LOGGER.debug("stopped");
            stop();
        } else {
            LOGGER.debug("started");
            start(packageNamesToBlock, activitiesToAllow);
        }
    }

    /**
     * Perform any operations that are needed after the blacklist manager is stopped
     * This will be called when the lockdown is stopped
     */
    protected void doPostStopOperations() {
        appOpsPermissionListener.onPermissionRevoked(this);
    }

    /**
     * Perform any operations that are needed before the blacklist manager is started
     * This will be called when the lockdown is started
     */
    protected void doPreStartOperations() {
        // Grants usage stats access before polling starts, because the first poll runs
        // immediately.
        appOpsPermissionListener.onPermissionGranted(this);
        usageStatsPermissionManager.grant();
    }

    /**
     * Only logs, no action is taken
     */
    @Override
    public void permissionGranted(ManagedPermissionType permissionType) {
        LOGGER.debug("Do nothing");
    }

    /**
     * Only logs, no action is taken
     */
    @Override
    public void permissionRevoked(ManagedPermissionType permissionType) {
        LOGGER.debug("Do nothing");
    }

    @Override
    public boolean stillNeedsPermission(ManagedPermissionType permissionType) {
        // Reports that the permission is still needed only while the checker is enabled and its
        // blacklist is not empty.
        return manualBlacklistIsBlockingApps();
    }
}

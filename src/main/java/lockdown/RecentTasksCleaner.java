/*
 * Clears the recent-apps list. It asks ActivityManager for up to 1000 recent tasks, skipping
 * unavailable ones. It keeps tasks whose base intent component belongs to this app's own package
 * or passes the recents whitelist, and removes every other task one by one through
 * ActivityTaskRemover. A failed removal is logged and the loop goes on; any other exception while
 * listing or removing ends the pass with a log entry.
 */
package lockdown;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;
import net.quaritor.mobicontrol.appcontrol.ActivityTaskRemover;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent.QualifierAnnotation;
import app.recents.RecentHistoryCleaner;

public class RecentTasksCleaner implements RecentHistoryCleaner {
    private static final Logger LOG = LoggerFactory.getLogger(RecentTasksCleaner.class);
    /**
     * Upper bound on tasks fetched per pass; tasks beyond it are not seen and stay until a later
     * pass.
     */
    private static final int MAX_RECENT_TASKS = 1000;

    private final String ownPackageName;
    private final ActivityManager activityManager;
    private final ActivityTaskRemover activityTaskRemover;

    @Inject
    public RecentTasksCleaner(@QualifierAnnotation String ownPackageName,
                              ActivityManager activityManager,
                              ActivityTaskRemover activityTaskRemover) {
        this.ownPackageName = ownPackageName;
        this.activityManager = activityManager;
        this.activityTaskRemover = activityTaskRemover;
    }

    /**
     * Find all recent tasks except own recent task and tasks that are in whitelist.
     */
    private List<Integer> findStaleTaskIds() {
        final List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(MAX_RECENT_TASKS, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        final List<Integer> staleTaskIds = new ArrayList<>();

        for (final ActivityManager.RecentTaskInfo recentTask : recentTasks) {
            if (!isOwnTask(recentTask) && !isExcludedComponent(recentTask)) {
                // persistentId is the id later handed to ActivityTaskRemover.removeTask.
                staleTaskIds.add(recentTask.persistentId);
            }
        }
        return staleTaskIds;
    }

    /**
     * Returns "" when the base intent has no explicit component, so such a task is not treated as
     * this app's own.
     */
    String getTaskPackageName(ActivityManager.RecentTaskInfo recentTaskInfo) {
        final ComponentName componentName = recentTaskInfo.baseIntent.getComponent();
        if (componentName != null) {
            return componentName.getPackageName();
        }
        return "";
    }

    private boolean isOwnTask(ActivityManager.RecentTaskInfo recentTask) {
        return ownPackageName.equals(getTaskPackageName(recentTask));
    }

    /**
     * Passes four forms of the component to the whitelist: package, full flattened name, short
     * flattened name (for example "pkg/.Main") and class name, so an entry in any of those forms
     * matches. A task without a component yields false and is removed.
     */
    boolean isExcludedComponent(ActivityManager.RecentTaskInfo recentTask) {
        boolean result = false;
        final ComponentName componentName = recentTask.baseIntent.getComponent();

        if (componentName != null) {
            result = RecentsWhitelist.isInRecentsWhitelist(componentName.getPackageName(),
                    componentName.flattenToString(),
                    componentName.flattenToShortString(),
                    componentName.getClassName());
        }

        return result;
    }

    /**
     * Catches only ActivityManagerException, so one task that cannot be removed does not stop the
     * others.
     */
    private void removeTaskSafely(final Integer taskId) {
        try {
            activityTaskRemover.removeTask(taskId);
        } catch (ActivityManagerException e) {
            LOG.error("Failed to remove recent task", e);
        }
    }

    @Override
    public final void clearRecentHistory() {
        // Also covers a failure from getRecentTasks, which would otherwise escape
        // clearRecentHistory.
        try {
            for (Integer taskId : findStaleTaskIds()) {
                removeTaskSafely(taskId);
            }

        } catch (final Exception ex) {
            LOG.error("Error clear recent tasks", ex);
        }
    }
}

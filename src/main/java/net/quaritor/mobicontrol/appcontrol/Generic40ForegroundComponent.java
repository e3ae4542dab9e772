/*
 * Reports the foreground activity as the top activity of the most recent running task, read
 * through ActivityManager.getRunningTasks(1). It reports nothing while the lock screen is locked
 * and never more than one component, so the set method and the single-activity method always
 * agree.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Finds the foreground activity from the top running task.
 */
public class Generic40ForegroundComponent implements ForegroundComponent {
    private final ActivityManager activityManager;
    private final LockScreen lockScreen;

    @Inject
    public Generic40ForegroundComponent(ActivityManager activityManager, LockScreen lockScreen) {
        this.activityManager = activityManager;
        this.lockScreen = lockScreen;
    }

    @Override
    public boolean canGetForegroundActivities() {
        // Only a null task list counts as unavailable; an empty list still counts as available.
        return activityManager.getRunningTasks(1) != null;
    }


    @SuppressWarnings("deprecation")
    @Override
    public Set<ComponentName> getForegroundActivities() {
        // A locked device yields an empty set rather than the activity behind the lock screen.
        if (!lockScreen.isUnlocked()) {
            return Collections.emptySet();
        }

        List<ActivityManager.RunningTaskInfo> infoList = activityManager.getRunningTasks(1);

        if (infoList.isEmpty()) {
            return Collections.emptySet();
        }
        ActivityManager.RunningTaskInfo info = infoList.get(0);
        // Android's ComponentName is copied into the app's own ComponentName type by package and
        // class name.
        android.content.ComponentName component = info.topActivity;

        return Collections.singleton(new ComponentName(component.getPackageName(), component.getClassName()));
    }

    @Override
    public ComponentName getForegroundActivity() {
        Set<ComponentName> activities = getForegroundActivities();
        return activities != null && !activities.isEmpty() ? activities.iterator().next() : null;
    }

    @Override
    public ComponentName getForegroundActivitySinceTime(long time) {
        // The time argument is ignored, so the current top task is returned for any time.
        return getForegroundActivity();
    }
}

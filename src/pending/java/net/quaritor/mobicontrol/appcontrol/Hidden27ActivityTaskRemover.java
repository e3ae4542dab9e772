package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;

import com.google.inject.Inject;

/**
 * Removes a task through ActivityManager.removeTask; the module binds this class only for API
 * 22–27.
 */
public class Hidden27ActivityTaskRemover implements ActivityTaskRemover {
    private final ActivityManager activityManager;

    @Inject
    Hidden27ActivityTaskRemover(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public void removeTask(int taskId) {
        activityManager.removeTask(taskId);
    }
}

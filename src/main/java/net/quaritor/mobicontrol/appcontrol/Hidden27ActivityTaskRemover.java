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
    public void removeTask(int taskId) throws ActivityManagerException {
        try {
            // removeTask(int) is ActivityManager's hidden call up to Android 8.1, this class's range;
            // the Android 15 platform the build compiles against no longer declares it.
            ActivityManager.class.getMethod("removeTask", int.class).invoke(activityManager, taskId);
        } catch (ReflectiveOperationException e) {
            throw new ActivityManagerException(e);
        }
    }
}

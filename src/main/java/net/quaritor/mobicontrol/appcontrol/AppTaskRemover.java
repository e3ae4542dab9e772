package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

/**
 * The task remover of an agent without the platform's signature (the platform-signed agent binds
 * the hidden activity manager's): Android lets an app remove only its own tasks, so a task of the
 * agent is finished and removed, and any other task fails with {@link ActivityManagerException}.
 */
public class AppTaskRemover implements ActivityTaskRemover {
    private final Context context;

    @Inject
    public AppTaskRemover(Context context) {
        this.context = context;
    }

    @Override
    public void removeTask(int taskId) throws ActivityManagerException {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.AppTask> appTasks = activityManager == null ? null : activityManager.getAppTasks();
        if (appTasks != null) {
            for (ActivityManager.AppTask appTask : appTasks) {
                if (appTask.getTaskInfo().taskId == taskId) {
                    appTask.finishAndRemoveTask();
                    return;
                }
            }
        }
        throw new ActivityManagerException(new SecurityException("Task " + taskId + " is not the agent's own: only a platform-signed agent removes other tasks"));
    }
}

package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

/**
 * Starts the intent straight from the given activity, with no checks.
 */
public class ActivityStarter implements ActivityLauncher {
    private final Context context;

    @Inject
    public ActivityStarter(Context context) {
        this.context = context;
    }

    @Override
    public void launch(Intent intent, Activity activity) {
        activity.startActivity(intent);
    }

    /**
     * Starts the intent from the application's context, where there is no activity to start it
     * from; newTask adds FLAG_ACTIVITY_NEW_TASK, which such a start needs.
     */
    public void startActivity(Intent intent, boolean newTask) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

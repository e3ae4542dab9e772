package app.launcher;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the intent straight from the given activity, with no checks.
 */
public class ActivityStarter implements ActivityLauncher {
    @Override
    public void launch(Intent intent, Activity activity) {
        activity.startActivity(intent);
    }
}

/*
 * Answers a parent activity's lifecycle event by opening the main screen, flagged as app starting
 * and limited to this app's package, then finishing the activity that raised the event. Handlers
 * that do not wrap an Activity are ignored.
 */
package enrollment2;

import android.app.Activity;
import android.content.Intent;

import app.setup.ActivityFinisher;
import app.setup.ActivityWrapper;

import net.quaritor.mobicontrol.ui.MainActivity;

public class ActivityLauncher implements ActivityLifecycleListener {

    @Override
    public void onLifecycleEvent(ActivityFinisher lifecycleHandler) {
        if (lifecycleHandler instanceof ActivityWrapper) {
            final Activity activity = ((ActivityWrapper) lifecycleHandler).getActivity();
            launchMainActivity(activity);
        }
    }

    void launchMainActivity(Activity activity) {
        final Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("app_starting", true);
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
        // Finishing goes through the overridable finishActivity, so a subclass changes how the
        // caller closes without touching launch.
        finishActivity(activity);
    }

    void finishActivity(Activity activity) {
        activity.finish();
    }
}

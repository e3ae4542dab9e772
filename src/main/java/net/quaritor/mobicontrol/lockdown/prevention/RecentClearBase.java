/*
 * Activity that pushes its task to the back as soon as it is created. startNext then launches a
 * given activity from this package as a new task, without animation and excluded from recents, and
 * finishes this activity.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentClearBase extends Activity {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecentClearBase.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true moves the whole task back even when this activity is not the task root.
        moveTaskToBack(true);
    }

    protected void startNext(Class<?> classToStartNext) {
        if (classToStartNext != null) {
            try {
                // The intent is limited to this package, and each start opens a separate task.
                final Intent intent = new Intent(this, classToStartNext);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setPackage(getPackageName());
                startActivityForResult(intent, 123);
                LOGGER.debug("{} starting", classToStartNext);
            } catch (ActivityNotFoundException anf) {
                LOGGER.error("unable to launch activity: {} not found", anf.getLocalizedMessage());
            }
        }
        // Runs in every case, including a null class or a failed launch.
        finish();
    }
}

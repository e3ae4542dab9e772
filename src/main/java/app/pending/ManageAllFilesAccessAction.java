/*
 * When the pending action runs, opens the system screen that grants this app access to all files,
 * starting it through ApplicationStartManager only if some activity can handle the intent.
 */
package app.pending;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

public class ManageAllFilesAccessAction extends PendingActionFragment {
    private static final String PACKAGE_PREFIX = "package:";

    @Inject
    private Context context;
    @Inject
    private ApplicationStartManager startManager;

    @Override
    protected void executePendingAction() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // The settings screen takes its target as a package: URI that names this app.
        intent.setData(Uri.parse(PACKAGE_PREFIX + context.getPackageName()));
        // NEW_TASK is needed when the injected context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // If no activity resolves the intent, nothing starts and no error is raised.
        if (intent.resolveActivity(context.getPackageManager()) != null)
            startManager.startApplication(context, intent);
    }

}

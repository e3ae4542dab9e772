/*
 * When the pending action runs, opens the system usage access settings through
 * ApplicationStartManager, with the new-task and clear-top flags set.
 */
package app.pending;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

public class UsageAccessSettingsAction extends PendingActionFragment {

    @Inject
    private Context context;
    @Inject
    private ApplicationStartManager startManager;

    @Override
    protected void executePendingAction() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // No package URI is attached here, unlike the all-files and write-settings actions.
        // Nothing starts if no activity resolves the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null)
            startManager.startApplication(context, intent);
    }
}

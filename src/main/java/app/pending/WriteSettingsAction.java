/*
 * When the pending action runs, opens the system screen for changing system settings for this
 * app's package, through ApplicationStartManager.
 */
package app.pending;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

public class WriteSettingsAction extends PendingActionFragment {
    @Inject
    private Context context;
    @Inject
    private ApplicationStartManager startManager;

    @Override
    protected void executePendingAction() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Starts without the resolveActivity check the other settings actions use, so what happens
        // when no activity matches depends on startApplication.
        startManager.startApplication(context, intent);
    }

}

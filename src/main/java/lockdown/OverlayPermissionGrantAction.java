/*
 * When executed, opens the system screen for managing overlay (draw-over) permission. A package:
 * URI scopes it to the injected package name, and it runs in a new task that clears any activities
 * above it.
 */
package lockdown;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import app.dialog2.PendingActionFragment;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

public class OverlayPermissionGrantAction extends PendingActionFragment {

    @Inject
    private Context context;
    @Inject
    private ApplicationStartManager applicationStartManager;
    @Inject
    @QualifierAnnotation
    private String packageName;

    @Override
    protected void executePendingAction() {
        final Intent appIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // If no activity resolves the intent, nothing is started and nothing is reported.
        if (appIntent.resolveActivity(context.getPackageManager()) != null) {
            applicationStartManager.startApplication(context, appIntent);
        }
    }
}

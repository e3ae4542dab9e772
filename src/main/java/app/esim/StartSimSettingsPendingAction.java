/*
 * A pending-action fragment that the managed-profile module registers for ESIM_ENABLE. When
 * executed, it sends the user to the system list of SIM profiles through ApplicationStartManager.
 */
package app.esim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import app.dialog2.PendingActionFragment;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import kotlin.jvm.internal.Intrinsics;

public final class StartSimSettingsPendingAction extends PendingActionFragment {
    private final Context context;
    private final ApplicationStartManager applicationStartManager;

    @Inject
    public StartSimSettingsPendingAction(Context context, ApplicationStartManager applicationStartManager) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(applicationStartManager, "applicationStartManager");
        this.context = context;
        this.applicationStartManager = applicationStartManager;
    }

    @Override
    @SuppressLint({"KotlinNonNullAssertionOperator", "UseRequireInsteadOfGet"})
    protected void executePendingAction() {
        // Opens the system screen listing all SIM profiles. FLAG_ACTIVITY_NEW_TASK is needed to
        // start from a non-activity context.
        Intent intent = new Intent("android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the settings screen is already in the target task, CLEAR_TOP closes the activities
        // above it rather than stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When no activity on the device handles this action, the method returns without starting
        // anything and without logging.
        if (intent.resolveActivity(this.context.getPackageManager()) != null) {
            this.applicationStartManager.startApplication(this.context, intent);
        }
    }
}

/*
 * A pending-action fragment that EsimBindingModule registers for ESIM_REMOVE, so every eSIM
 * variant has it. Executing it opens the system SIM profiles screen through
 * ApplicationStartManager, using the same intent that StartSimSettingsPendingAction sends.
 */
package app.esim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import app.dialog2.PendingActionFragment;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import kotlin.jvm.internal.Intrinsics;

public final class StartSimSettingsPendingAction2 extends PendingActionFragment {
    private final Context context;
    private final ApplicationStartManager applicationStartManager;

    @Inject
    public StartSimSettingsPendingAction2(Context context, ApplicationStartManager applicationStartManager) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(applicationStartManager, "applicationStartManager");
        this.context = context;
        this.applicationStartManager = applicationStartManager;
    }

    @Override
    @SuppressLint({"KotlinNonNullAssertionOperator", "UseRequireInsteadOfGet"})
    protected void executePendingAction() {
        // FLAG_ACTIVITY_NEW_TASK is needed to start from a non-activity context.
        Intent intent = new Intent("android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP closes any activities above an existing copy of the settings screen in its
        // task instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When no activity resolves the action, the method does nothing, with no log and no
        // fallback.
        if (intent.resolveActivity(this.context.getPackageManager()) != null) {
            this.applicationStartManager.startApplication(this.context, intent);
        }
    }
}

/*
 * Starts the screen-unlock activity as a fresh task. The activity class is injected under the name
 * "named-screen_unlock-activity". The launch goes through ApplicationStartManager rather than
 * straight through the Context.
 */
package net.quaritor.mobicontrol.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

public final class ScreenUnlockHelper {

    private final ApplicationStartManager applicationStartManager;

    private final Context context;

    /**
     * The injected class is used only as the explicit target of the launch Intent.
     */
    private final Class<? extends Activity> screenUnlockActivity;

    @Inject
    public ScreenUnlockHelper(final ApplicationStartManager applicationStartManager,
                              final Context context,
                              @Named("named-screen_unlock-activity") final Class<? extends Activity> screenUnlockActivity) {
        this.applicationStartManager = applicationStartManager;
        this.context = context;
        this.screenUnlockActivity = screenUnlockActivity;
    }

    public final void startUnlockActivity() {
        final Intent intent = new Intent(context, screenUnlockActivity);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity Context.
        // FLAG_ACTIVITY_CLEAR_TASK, which only works together with NEW_TASK, clears the task first
        // so that the unlock activity becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        applicationStartManager.startApplication(context, intent);
    }
}

/*
 * Specializes the draw-over handler so that checking the permission opens the system settings
 * screen and then polls the parent's check every 50 ms for up to 3 seconds. onSettingsOpened runs
 * between opening settings and polling. The result is the parent's check after the wait, whether
 * the grant arrived or the timeout expired.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.agent.QualifierAnnotation;
import app.permissions.AppOpsManagerWrapper;
import app.permissions.PermissionHandler;
import app.permissions.PermissionHelper;
import app.util2.TimeOutFactory;

public final class DrawOverPermission extends DrawOverPermissionHandler {

    private static final int POLL_INTERVAL_MS = 50;
    private static final int TIMEOUT_SECONDS = 3;

    private final Context context;
    private final TimeOutFactory timer;


    @Inject
    public DrawOverPermission(final Context context,
                              @QualifierAnnotation final String agentPackageName,
                              final AppOpsManagerWrapper appOpsManager,
                              @Named("draw_over") final PermissionHandler drawOverHandler,
                              final PermissionHelper helper,
                              final TimeOutFactory timer,
                              final AppOpsPermissionStorage storage) {
        super(context, agentPackageName, appOpsManager, drawOverHandler, helper, storage);
        this.context = context;
        this.timer = timer;
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // The injected Context may not be an activity, and starting an activity from a
        // non-activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Calls super.isPermissionGranted directly, because the override in this class would reopen
     * settings on every poll.
     */
    private void waitUntil(final long seconds) {
        TimeOutFactory.TimeOut out = timer.create(seconds);

        try {
            // wait for the permission to be granted or timeout
            while (!super.isPermissionGranted() && !out.isExpired()) {
                Thread.sleep(POLL_INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can see it; the wait ends
            // early and the caller still gets the parent's current answer.
            Thread.currentThread().interrupt();
        }
    }

    @SuppressLint("VisibleForTests")
    @Override
    protected boolean isPermissionGranted() {
        openSettings();

        onSettingsOpened();

        waitUntil(TIMEOUT_SECONDS);

        return super.isPermissionGranted();
    }
}

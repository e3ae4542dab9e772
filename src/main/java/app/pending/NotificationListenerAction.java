/*
 * When the pending action runs, opens the system settings for notification listeners.
 */
package app.pending;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;

public class NotificationListenerAction extends PendingActionFragment {
    @Inject
    private Context context;

    @Override
    protected void executePendingAction() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts directly, with no resolveActivity check, so startActivity throws
        // ActivityNotFoundException if no activity handles the intent.
        context.startActivity(intent);
    }
}

package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Holds one process-wide controller. Its observer turns start and stop events into local
 * broadcasts, which are delivered only within this app process.
 */
final class EnterpriseInfo {

    private static LocalBroadcastManager broadcastManager;
    private static RemoteViewControllerImpl controller;

    private EnterpriseInfo() {

    }

    /**
     * Only the first call builds the controller. Later calls return that same instance and ignore
     * their arguments.
     */
    static RemoteViewControllerImpl getOrCreateController(Context context, BaseRemoteViewManager.ActivityLauncher activityLauncher, CaptureControl captureControl) {
        if (controller != null) {
            return controller;
        }

        broadcastManager = LocalBroadcastManager.getInstance(context);
        controller = new RemoteViewControllerImpl(context, new RemoteViewObserver() {
            @Override
            public void onRemoteViewStarted() {
                broadcastManager.sendBroadcast(new Intent("ACTION_REMOTE_VIEW_STARTED"));
            }

            @Override
            public void onRemoteViewStopped(boolean justDeclined) {
                Intent stopIntent = new Intent("ACTION_REMOTE_VIEW_STOPPED");
                stopIntent.putExtra("declined", justDeclined);
                broadcastManager.sendBroadcast(stopIntent);
            }
        }, activityLauncher, captureControl);

        return controller;
    }

    /**
     * Returns null until getOrCreateController has run once.
     */
    static RemoteViewControllerImpl getController() {
        return controller;
    }
}

/*
 * Base class for handlers that launch something from a URI. Subclasses implement launch and
 * usually start activities through startIntent. startIntent first lets addLaunchFlags shape the
 * intent and then passes it to the application start manager. showMessage reports problems as
 * toasts.
 */
package app.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import app.launch.LaunchException;
import toast.ToastManager;

public abstract class UriLaunchHandler {

    private final ApplicationStartManager startManager;
    private final ToastManager messenger;

    protected UriLaunchHandler(ApplicationStartManager applicationStartManager, ToastManager toastManager) {
        this.startManager = applicationStartManager;

        this.messenger = toastManager;
    }

    /**
     * Default flags for handlers that do not override this method: clear the activities above the
     * target, start in a new task, and keep it out of recents.
     */
    protected void addLaunchFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    ApplicationStartManager getStartManager() {
        return startManager;
    }

    protected ToastManager getMessenger() {
        return messenger;
    }

    protected void startIntent(Context activityContext, Intent intent) {
        addLaunchFlags(intent);
        startManager.startApplication(activityContext, intent);
    }

    protected void showMessage(String message) {
        getMessenger().showToast(message);
    }

    /**
     * Package-private, so only handlers in this package implement it. The boolean tells whether
     * this handler launched the URI; false means it declined.
     */
    abstract boolean launch(Activity activityContext, Uri uri) throws LaunchException;
}

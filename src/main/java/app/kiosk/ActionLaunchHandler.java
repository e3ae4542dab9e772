/*
 * Starts an activity for an intent action named by the URI host, for example a URI whose host is
 * android.intent.action.VIEW. The intent gets NEW_TASK and SINGLE_TOP here and goes straight to
 * the start manager, so the shared addLaunchFlags step of UriLaunchHandler is not applied.
 */
package app.kiosk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;

import app.launch.LaunchException;
import toast.ToastManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

public class ActionLaunchHandler extends UriLaunchHandler {

    @Inject
    public ActionLaunchHandler(
            ApplicationStartManager applicationStartManager,
            ToastManager toastManager) {
        super(applicationStartManager, toastManager);
    }

    @Override
    boolean launch(Activity activityContext, Uri uri) throws LaunchException {
        String action = uri.getHost();
        // A URI with no host has no action to fire, so it is declined instead of started.
        if (action == null) {
            return false;
        }

        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            getStartManager().startApplication(activityContext, intent);
            // When no installed activity handles the action, the result is false and no exception
            // is thrown.
            return true;
        } catch (ActivityNotFoundException ignored) {
            // no activity handles the action
        }
        return false;
    }
}

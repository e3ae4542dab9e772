package app.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import app.util2.Preconditions2;

import java.net.URISyntaxException;

import app.launch.LaunchActivityException;
import app.launch.LaunchException;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

/**
 * Launches a complete intent that is encoded in the URI string in Android's intent: URI format. A
 * parse error becomes a LaunchException and shows the user nothing. A failure to start shows an
 * activity-not-found toast first and is then rethrown as a LaunchException.
 */
public class IntentUriLaunchHandler extends UriLaunchHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(IntentUriLaunchHandler.class);

    @Inject
    public IntentUriLaunchHandler(ApplicationStartManager applicationStartManager,
                                  ToastManager toastManager) {
        super(applicationStartManager, toastManager);
    }

    @Override
    public boolean launch(Activity activityContext, Uri uri) throws LaunchException {
        try {
            Intent intent = parseIntent(uri);
            launchIntent(activityContext, intent);
            return true;
        } catch (URISyntaxException e) {
            throw new LaunchException(e);
        } catch (LaunchActivityException lae) {
            showMessage(activityContext.getString(R.string.str_activity_not_found));
            throw new LaunchException(lae);
        }
    }

    protected Intent parseIntent(Uri uri) throws URISyntaxException {
        // URI_INTENT_SCHEME reads strings of the form intent:...#Intent;action=...;end, so the
        // action, component, extras and flags all come from the string itself. The method is
        // protected so that subclasses can parse differently.
        return Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
    }

    private void launchIntent(Context activityContext, Intent intent) throws LaunchActivityException {
        // Everything here is wrapped as LaunchActivityException, including the null check and any
        // runtime exception from starting, so launch can show one toast for all of them.
        try {
            Preconditions2.checkNotNullWithMessage(intent, "intent Object can't be null.");
            LOGGER.debug("launchActivity: {}", intent);
            startIntent(activityContext, intent);
        } catch (Exception ex) {
            throw new LaunchActivityException(ex);
        }
    }
}

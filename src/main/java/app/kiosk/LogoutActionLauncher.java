/*
 * Handles a command URI by logging it and logging out through the authentication handler with a
 * manual user reason, then reports the URI as handled. Like the login launcher, it sets its logger
 * in a static block and exposes an empty Companion.
 */
package app.kiosk;

import android.app.Activity;
import android.net.Uri;

import com.google.inject.Inject;

import lockdown.auth.AuthenticationHandler;
import lockdown.auth.LockdownReason;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import toast.ToastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogoutActionLauncher extends UriLaunchHandler {

    public static final Companion companion = new Companion();

    private static final Logger logger;

    private final AuthenticationHandler authenticationHandler;

    @Inject
    public LogoutActionLauncher(ApplicationStartManager applicationStartManager,
                                ToastManager toastManager,
                                AuthenticationHandler lockdownAuthenticationHandler) {
        super(applicationStartManager, toastManager);
        authenticationHandler = lockdownAuthenticationHandler;
    }

    @Override
    public boolean launch(Activity activity, Uri commandUrl) {
        logger.debug("Logout action clicked, commandUrl: {}", commandUrl);
        // The URI is only logged, not passed on; the handler receives the activity, the
        // MANUAL_USER reason and null.
        authenticationHandler.logout(activity, LockdownReason.MANUAL_USER, null);
        return true;
    }

    public static final class Companion {

        private Companion() {
        }
    }

    static {
        logger = LoggerFactory.getLogger(LogoutActionLauncher.class);
    }
}

/*
 * Handles a command URI by logging it and asking the authentication handler to start login from
 * the given activity, always reporting the URI as handled. The logger is assigned in a static
 * initializer, so it is ready before any instance exists. The public Companion instance has no
 * members.
 */
package app.kiosk;

import android.app.Activity;
import android.net.Uri;

import com.google.inject.Inject;

import lockdown.auth.AuthenticationHandler;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import toast.ToastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoginActionLauncher extends UriLaunchHandler {

    public static final Companion companion = new Companion();

    private static final Logger logger;

    private final AuthenticationHandler authenticationHandler;

    @Inject
    public LoginActionLauncher(ApplicationStartManager applicationStartManager,
                               ToastManager toastManager,
                               AuthenticationHandler lockdownAuthenticationHandler) {
        super(applicationStartManager, toastManager);
        authenticationHandler = lockdownAuthenticationHandler;
    }

    @Override
    public boolean launch(Activity activity, Uri commandUrl) {
        logger.debug("Login action clicked, commandUrl: {}", commandUrl);
        // The content of the URI has no effect on which login starts.
        authenticationHandler.startLogin(activity);
        return true;
    }

    public static final class Companion {

        private Companion() {
        }
    }

    static {
        logger = LoggerFactory.getLogger(LoginActionLauncher.class);
    }
}

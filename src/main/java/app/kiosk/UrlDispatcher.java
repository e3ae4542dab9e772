/*
 * Parses a URL string, picks a UriLaunchHandler by its trimmed, lowercased scheme, and runs that
 * handler with the activity last set through setActivity. Schemes without a handler fall back to
 * the handler stored under the "intent" key. The exceptions are http and https, which are left
 * unhandled and make launch return false. A missing package is reported over the message bus and
 * rethrown as a LaunchException, and every other exception is wrapped the same way.
 */
package app.kiosk;

import android.app.Activity;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Locale;
import java.util.Map;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import app.launch.LaunchException;
import app.launch.PackageNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlDispatcher implements UrlLauncher {

    private static final Logger logger = LoggerFactory.getLogger(UrlDispatcher.class);

    private final static String httpScheme = "http";
    private final static String httpsScheme = "https";
    private final Map<String, UriLaunchHandler> launchers;
    private final MessageBus reporter;
    private Activity activity;

    @Inject
    public UrlDispatcher(Map<String, UriLaunchHandler> launchers, MessageBus reporter) {
        this.launchers = launchers;
        this.reporter = reporter;
    }

    private Optional<UriLaunchHandler> findLauncher(Uri url) {
        final String scheme = url.getScheme();
        // A URI with no scheme, such as a bare relative path, matches no handler.
        if (scheme == null) {
            return Optional.absent();
        }
        // Keys are matched in lowercase, so a scheme written as Tel selects the handler stored
        // under tel.
        final String schemeKey = scheme.trim().toLowerCase(Locale.ENGLISH);
        // A registered handler is used even for http or https.
        if (launchers.containsKey(schemeKey)) {
            return Optional.of(launchers.get(schemeKey));
        }

        // Web schemes without a dedicated launcher are not handled here; any other scheme goes to the intent launcher
        return isWebScheme(schemeKey) ? Optional.absent() : Optional.of(launchers.get("intent"));
    }

    private static boolean isWebScheme(String scheme) {
        return httpScheme.equals(scheme) || httpsScheme.equals(scheme);
    }

    private void reportMissingPackage(PackageNotFoundException e) {
        // The message names the package taken from the exception. A send failure is only logged,
        // so the caller still gets the LaunchException.
        String message = activity.getString(R.string.msg_invalid_package_name, e.getPackageName());
        try {
			reporter.send(DsMessage.create(message, LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        } catch (MessageBusException busException) {
            logger.error("Failed sending report to DS.", busException);
        }
    }

    @Override
    public boolean launch(String urlString) throws LaunchException {
        final Uri uri = Uri.parse(urlString);
        final Optional<UriLaunchHandler> launcher = findLauncher(uri);

        logger.debug("user clicked {}", uri);

        if (launcher.isPresent()) {
            try {
                logger.debug("launching with {}", launcher.get().getClass().getSimpleName());
                return launcher.get().launch(activity, uri);
            } catch (PackageNotFoundException e) {
                logger.debug("no default activity found");
                reportMissingPackage(e);
                throw new LaunchException(e);
            } catch (Exception e) {
                logger.error("unexpected unchecked exception during launch", e);
                throw new LaunchException(e);
            }
        } else {
            logger.debug("no matching launcher found");
        }
        // Reached only when no handler was found; when a handler is found, its own result is
        // returned above.
        return false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}

/*
 * Switches the locale through LocaleManager, using a URI host such as en. A null or empty host is
 * logged and declined. Otherwise the host is parsed leniently into a Locale and passed to the
 * locale manager. Any exception from either step is logged and turned into false, not a
 * LaunchException.
 */
package app.kiosk;

import android.app.Activity;
import android.net.Uri;

import com.google.inject.Inject;

import app.launch.LaunchException;
import app.util2.StringUtils;

import java.util.Locale;

import locale.LocaleManager;
import locale.LocaleParser;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

public class LocaleLaunchHandler extends UriLaunchHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocaleLaunchHandler.class);

    private final LocaleManager localeManager;

    @Inject
    protected LocaleLaunchHandler(ApplicationStartManager appStartManager,
                                  ToastManager toastManager,
                                  LocaleManager localeManager) {
        super(appStartManager, toastManager);
        this.localeManager = localeManager;
    }

    @Override
    boolean launch(Activity activityContext, Uri uri) throws LaunchException {
        String localeLanguage = uri.getHost();
        try {
            // This log line runs before the empty check, so for a URI without a host it prints
            // null.
            LOGGER.debug("Changing locale to {}", localeLanguage);
            if (StringUtils.isNullOrEmpty(localeLanguage)) {
                LOGGER.error("host could not be empty for locale schema: {}", uri);
                return false;
            }
            Locale locale = LocaleParser.parseLocaleLenient(localeLanguage);
            localeManager.setLocale(locale);
            return true;
        } catch (Exception e) {
            LOGGER.error("Error changing locale to '{}'", localeLanguage, e);
            return false;
        }
    }

    /**
     * The scheme that sets the locale, taken from the URI host, e.g. "setlocale://en".
     */
    public static final String LOCALE_SCHEME = "setlocale";

}

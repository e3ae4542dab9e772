/*
 * Opens an authentication URI either in the in-app web-view activity or in a custom tab.
 * openAuthUrl picks the path: a non-empty stored username sends the URI to the web view, and
 * anything else goes to a custom tab, with WebViewAuthLauncher as the fallback. Both paths report
 * success as a boolean and return false when the system can't find a matching activity.
 */
package enrollment.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import enrollment.EnrollmentCredentials;

import net.quaritor.mobicontrol.enrollment.restful.ui.components.authentication.starter.TallaZoWebViewAuthActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.browser.customtabs.CustomTabsIntent;

import customtabs.CustomTabsManager;

public final class TallaZoAuthLauncher {
    private static final Logger logger = LoggerFactory.getLogger(TallaZoAuthLauncher.class);

    private final Activity activity;
    private final EnrollmentCredentials securePreferences;
    private final ChromeTabIntentFactory chromeTabFactory;

    @Inject
    public TallaZoAuthLauncher(final Activity activity, final EnrollmentCredentials tallaZoSecurePreferences, final ChromeTabIntentFactory tallaZoStartAuthChromeTabFactory) {
        this.activity = activity;
        this.securePreferences = tallaZoSecurePreferences;
        this.chromeTabFactory = tallaZoStartAuthChromeTabFactory;
    }

    /**
     * Builds a fresh tab intent for each call and hands CustomTabsManager a WebViewAuthLauncher,
     * so the manager can switch to the web view itself; only an ActivityNotFoundException thrown
     * from launch makes this return false.
     */
    private boolean openInCustomTab(final Uri uri) {
        final CustomTabsIntent customTabIntent = chromeTabFactory.createChromeTabIntent(activity);
        try {
            CustomTabsManager.launch(activity, customTabIntent, uri, new WebViewAuthLauncher());
            logger.debug("openCustomTab {}", uri);
            return true;
        } catch (final ActivityNotFoundException e) {
            logger.error("Browser or chrome tab is not possible to open", e);
            return false;
        }
    }

    /**
     * Builds the same intent that WebViewAuthLauncher builds, with the URI string under
     * AUTHENTICATION_URL and the app's own package, and returns false if startActivity finds no
     * activity.
     */
    private boolean openInWebView(final Uri uri) {
        try {
            final Intent intent = new Intent(activity, TallaZoWebViewAuthActivity.class);
            intent.putExtra("AUTHENTICATION_URL", uri.toString());
            intent.setPackage(activity.getPackageName());
            activity.startActivity(intent);
            return true;
        } catch (final ActivityNotFoundException e) {
            logger.error("Browser or chrome tab is not possible to open", e);
            return false;
        }
    }

    /**
     * Despite its name, this checks only that the stored username is non-empty; an empty username
     * counts as no token.
     */
    private boolean hasAuthToken() {
        return securePreferences.getUsername().length() > 0;
    }

    /**
     * Example: with username "a" the URI opens in the web view, and with an empty username it
     * opens in a custom tab. The result is true when an activity was started.
     */
    public boolean openAuthUrl(final Uri uri) {
        if (hasAuthToken()) {
            return openInWebView(uri);
        }
        return openInCustomTab(uri);
    }
}

/*
 * Handles URIs whose scheme is "browser", in any letter case, by opening them in a browser after
 * the scheme is swapped to http.
 */
package app.kiosk;

import android.net.Uri;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import toast.ToastManager;

public class BrowserSchemeLauncher extends BrowserLauncher {

    private static final String httpScheme = "http";

    @Inject
    protected BrowserSchemeLauncher(ApplicationStartManager applicationStartManager,
                                    ToastManager messenger) {
        super(applicationStartManager, messenger);
    }

    @Override
    protected boolean matches(Uri url) {
        return "browser".equalsIgnoreCase(url.getScheme());
    }

    @Override
    protected Uri rewriteUri(Uri url) {
        return url.buildUpon().scheme(httpScheme).build();
    }
}

/*
 * Handles URIs whose scheme is "browsers", in any letter case, by opening them in a browser after
 * the scheme is swapped to https.
 */
package app.kiosk;

import android.net.Uri;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import toast.ToastManager;

public class BrowsersSchemeLauncher extends BrowserLauncher {

    private static final String httpsScheme = "https";

    @Inject
    protected BrowsersSchemeLauncher(ApplicationStartManager applicationStartManager,
                                     ToastManager messenger) {
        super(applicationStartManager, messenger);

    }

    @Override
    protected boolean matches(Uri url) {
        return "browsers".equalsIgnoreCase(url.getScheme());
    }

    @Override
    protected Uri rewriteUri(Uri url) {
        return url.buildUpon().scheme(httpsScheme).build();
    }
}

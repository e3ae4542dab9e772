/*
 * Applies mobile data settings from the inserted ContentValues for callers verified with the
 * settings permission, and returns the helper's result as the text of a URI. Unlike the locale and
 * date-time providers, the insert takes no lock.
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.net.Uri;

import app.provider.MobileDataProvider;

import javax.inject.Inject;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MobileSettingsContentProvider extends VerifiedContentProvider {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER;
    @Inject
    private MobileDataProvider mobileSettingsContentProviderHelper;

    static {
        Logger logger = LoggerFactory.getLogger(MobileSettingsContentProvider.class);
        LOGGER = logger;
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues contentValues) {
        LOGGER.debug("Execute insert Content Provider URI: {}", uri);
        // An unverified caller gets null, so the helper is never reached.
        if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) {
            return null;
        }
        // String.valueOf turns whatever applyValues returns into text, and that text is parsed as
        // the URI the caller receives.
        return Uri.parse(String.valueOf(this.mobileSettingsContentProviderHelper.applyValues(contentValues)));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

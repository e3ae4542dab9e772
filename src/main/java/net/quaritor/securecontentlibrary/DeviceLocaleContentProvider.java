/*
 * Applies locale settings from the inserted ContentValues for callers verified with the settings
 * permission. Inserts run one at a time under a lock on the provider, and the helper's result is
 * sent back as the text of the returned URI.
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.net.Uri;

import app.provider.LocaleSettingsApplier;

import javax.inject.Inject;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLocaleContentProvider extends VerifiedContentProvider {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER;
    @Inject
    private LocaleSettingsApplier deviceLocaleContentProviderHelper;

    static {
        Logger logger = LoggerFactory.getLogger(DeviceLocaleContentProvider.class);
        LOGGER = logger;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        synchronized (this) {
            LOGGER.debug("Execute query Content Provider URI: {}", uri);
            // An unverified caller gets null, which differs from any result string the helper can
            // produce.
            if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) {
                return null;
            }
            // String.valueOf turns whatever apply returns into text, and that text is parsed as
            // the returned URI for the caller to read.
            return Uri.parse(String.valueOf(this.deviceLocaleContentProviderHelper.apply(contentValues)));
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

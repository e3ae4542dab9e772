/*
 * Applies time zone settings from the inserted ContentValues for callers verified with the
 * settings permission, and reports the outcome as one of two marker URIs.
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;

import app.provider.TimezoneSettingsApplier;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateTimeConfigContentProvider extends VerifiedContentProvider {
    static final String AUTHORITY = "net.quaritor.mobicontrol.configureDateTime";
    private static final Logger LOGGER = LoggerFactory.getLogger(DateTimeConfigContentProvider.class);
    @Inject
    private TimezoneSettingsApplier dateTimeConfigContentProviderHelper;

    String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Locks on the provider, so two inserts never apply settings at the same time.
        synchronized (this) {
            LOGGER.debug("Execute query Content Provider URI: {}", uri);
            if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) {
                return null;
            }
            // A true result from apply gives the updated marker and false the not-updated marker;
            // an unverified caller got null above instead.
            return this.dateTimeConfigContentProviderHelper.apply(contentValues) ? Uri.parse("timeZoneConfigUpdated") : Uri.parse("timeZoneConfigNotUpdated");
        }
    }
}

/*
 * Content provider that applies sound settings from a verified caller through insert(), using the
 * injected SoundSettingsProvider.
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;

import provider.SoundSettingsProvider;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundConfigContentProvider extends VerifiedContentProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundConfigContentProvider.class);
    static final String AUTHORITY = "net.quaritor.mobicontrol.configureSound";

    @Inject
    private SoundSettingsProvider soundConfigContentProviderHelper;

    String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String ret = "soundConfigUpdated";
        // The lock serializes concurrent inserts so the permission check and applyValues run
        // together; a failed check or a false result from applyValues returns null, and the uri
        // argument only appears in the log.
        synchronized (this) {
            LOGGER.debug("Execute query Content Provider URI: {}", uri);
            if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) return null;

            if (!soundConfigContentProviderHelper.applyValues(values)) return null;
        }
        // Success returns a Uri parsed from the fixed string soundConfigUpdated.
        return Uri.parse(ret);
    }
}

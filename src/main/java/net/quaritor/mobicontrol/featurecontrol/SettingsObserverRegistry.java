package net.quaritor.mobicontrol.featurecontrol;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsObserverRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsObserverRegistry.class);
    private final Context context;

    @Inject
    public SettingsObserverRegistry(final Context context) {
        this.context = context;
    }

    private static void registerUriObserver(
            final ContentResolver contentResolver, final Uri uri,
            final ContentObserver observer) {

        // The NAME and VALUE query only serves to attach a notification URI to the cursor.
        // try-with-resources closes it, and a null cursor is skipped.
        try (Cursor settingCursor = contentResolver.query(uri, new String[]{
                Settings.NameValueTable.NAME,
                Settings.NameValueTable.VALUE
        }, null, null, null)) {
            if (settingCursor != null) {
                settingCursor.setNotificationUri(contentResolver, uri);
            }
        }

        // Register the content observer to watch for changes
        contentResolver.registerContentObserver(uri, false, observer);
        LOGGER.debug("Observer registered as Uri {}", uri);
    }

    /**
     * Registers observer for changes of settings. If uri is not provided, the whole System and Secure
     * settings storages are observed, plus the fallback uri if given.
     * @param observer observer registered
     * @param uri position where we want to register observer
     * @param fallbackUri additional uri observed when uri is not provided
     */
    protected void registerSettingsObserver(final ContentObserver observer, final Uri uri, final Uri fallbackUri) {
        final ContentResolver contentResolver = context.getContentResolver();
        // A null URI watches both settings tables including descendants. The fallback URI is used
        // only in this case.
        if(uri == null) {
            contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer);
            contentResolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, observer);
            if (fallbackUri != null) {
                contentResolver.registerContentObserver(fallbackUri, true, observer);
            }
            LOGGER.debug("Observer registered as Uri global");
        } else {
            registerUriObserver(contentResolver, uri, observer);
        }
    }

    /**
     * Unregisters observer
     * @param observer observers unregistered
     */
    protected void unregisterObserver(final ContentObserver observer) {
        // Removes the observer from every URI it was registered on, including all three from the
        // global case.
        context.getContentResolver().unregisterContentObserver(observer);
        LOGGER.debug("Observer unregistered");
    }
}

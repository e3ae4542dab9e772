/*
 * Content provider through which a verified caller reads and writes Wi-Fi configuration. Both
 * insert and query take the first path segment of the URI as an operation name and hand it, with
 * the values or selection arguments, to the injected OperationHandler.
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;

import app.provider.OperationHandler;

import java.util.List;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiConfigContentProvider extends VerifiedContentProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiConfigContentProvider.class);
    static final String AUTHORITY = "net.quaritor.mobicontrol.configureWifi";

    @Inject
    private OperationHandler wifiConfigContentProviderHelper;


    String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert holds the provider's lock while checking permission and forwarding, so concurrent
        // inserts reach the handler one at a time; query takes no lock.
        synchronized (this) {
            if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) return null;

            final List<String> registeredSegments = uri.getPathSegments();
            // A URI with no path after the authority carries no operation name, so it is logged
            // and null is returned.
            if (registeredSegments.isEmpty()) {
                LOGGER.error("WifiManagerContentProvider not found: {}", uri);
                return null;
            }

            wifiConfigContentProviderHelper.insert(registeredSegments.get(0), values);

        }
        // The constant Uri is returned once the handler has been called; nothing from the handler
        // is inspected.
        return Uri.parse("uri");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LOGGER.debug("Execute query Content Provider URI: {}", uri);
        if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) return null;

        final List<String> registeredSegments = uri.getPathSegments();
        if (registeredSegments.isEmpty()) {
            LOGGER.error("WifiConfigContentProvider not found: {}", uri);
            return null;
        }
        LOGGER.debug("URI Matching found: {}", registeredSegments.get(0));
        // For a path of /a/b the segments are [a, b] and only "a" is used; projection, selection
        // and sortOrder are ignored.
        return wifiConfigContentProviderHelper.query(registeredSegments.get(0), selectionArgs);
    }
}

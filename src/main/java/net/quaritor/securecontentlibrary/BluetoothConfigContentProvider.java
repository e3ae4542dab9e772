/*
 * Handles Bluetooth configuration queries from callers verified for the settings-configuration
 * permission. The first URI path segment is taken as the command and passed, along with the
 * calling package name, to a new helper built from the injected context and scan starter.
 */
package net.quaritor.securecontentlibrary;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.google.inject.Inject;

import java.util.List;

import allowedapps.AppPermission;

import provider.BluetoothConfigHelper;

import bluetooth2.ScanStarter;

import net.quaritor.VerifiedContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ContentProvider for Bluetooth configuration queries.
 */
public class BluetoothConfigContentProvider extends VerifiedContentProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(BluetoothConfigContentProvider.class);

    static final String AUTHORITY = "net.quaritor.mobicontrol.configureBluetooth";

    @Inject
    Context context;
    @Inject
    ScanStarter bluetoothManager;

    String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, CancellationSignal cancellationSignal) {
        LOGGER.debug("Execute query Content Provider URI: {}", uri);

        if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) {
            // If the caller is not verified then just do nothing.
            // May be we should throw SecurityException?
            return null;
        }

        final List<String> pathSegments = uri.getPathSegments();

        // A URI with no path carries no command, so null is returned; a URI holding only the
        // authority lands here.
        if (pathSegments.isEmpty()) {
            LOGGER.error("WifiManagerContentProvider not found: {}", uri);
            return null;
        }

        LOGGER.debug("URI Matching found: {}", pathSegments.get(0));
        // A fresh helper is built for each query, and only the first segment is used, so a path
        // /a/b acts the same as /a.
        return new BluetoothConfigHelper(context, bluetoothManager).query(pathSegments.get(0), this.getCallingPackageName());
    }
}

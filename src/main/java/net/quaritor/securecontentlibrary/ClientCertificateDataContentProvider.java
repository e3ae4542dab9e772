/*
 * Serves client certificate data through a content provider query, but only to a caller that
 * passes three checks: it is verified for the client certificate permission, isSotiCaller accepts
 * it for the URI, and its package is in the allowed list. The helper that builds the cursor is
 * fetched from the injector on the first accepted query and reused after that. A rejected caller
 * gets a null cursor and a debug log entry.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.net.Uri;

import app.provider.PrivateKeyChainProvider;

import allowedapps.AppPermission;

import app.arrays.ArgumentsUtils;

import net.quaritor.VerifiedContentProvider;
import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientCertificateDataContentProvider extends VerifiedContentProvider {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientCertificateDataContentProvider.class);
    private static final String[] ALLOWED_PACKAGES = {"net.quaritor.surf"};
    private static final String SURF_PACKAGE = "net.quaritor.surf";
    private PrivateKeyChainProvider clientCertificateDataContentProviderHelper;

    private final void initializeHelperIfNecessary() {
        // The helper stays null until a valid query arrives, so callers that fail the checks never
        // cause the injector lookup.
        if (this.clientCertificateDataContentProviderHelper == null) {
            PrivateKeyChainProvider instance = InjectorAccess.getInjector().getInstance(PrivateKeyChainProvider.class);
            this.clientCertificateDataContentProviderHelper = instance;
        }
    }

    private final boolean isValidCaller(Uri uri) {
        // The checks short-circuit in this order, so the package list is consulted only after both
        // verification checks pass.
        boolean isValidCaller = isVerifiedCaller(AppPermission.CLIENT_CERTIFICATE) && isSotiCaller(uri) && ArgumentsUtils.contains(ALLOWED_PACKAGES, getCallingPackageName());
        if (!isValidCaller) {
            LOGGER.debug("Not a valid caller for URI: {} package: {}", uri, getCallingPackageName());
        }
        return isValidCaller;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LOGGER.debug("Execute query Content Provider URI: {}", uri);
        if (isValidCaller(uri)) {
            initializeHelperIfNecessary();
            // Only the URI and selection arguments reach the helper; projection, selection and
            // sort order are ignored.
            return this.clientCertificateDataContentProviderHelper.query(uri, selectionArgs);
        }
        return null;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

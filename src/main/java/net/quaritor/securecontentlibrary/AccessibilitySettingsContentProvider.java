/*
 * Exposes accessibility commands through a content provider query that first checks whether the
 * caller holds the settings-configuration permission, then hands the selection arguments and the
 * URI authority to the injected helper.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.inject.Inject;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ContentProvider for accessibility settings queries from verified callers.
 */
public class AccessibilitySettingsContentProvider extends VerifiedContentProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(AccessibilitySettingsContentProvider.class);
    private static final String AUTHORITY = "net.quaritor.mobicontrol.accessibilitySettings";
    /**
     * Value placed in the single KEY cell that is returned to callers failing verification.
     */
    private static final String ACCESSIBILITY_CONFIG_FAILED = "ERROR_UNVERIFIED_CALLER";


    @Inject
    private AccessibilityContentProviderHelper accessibilityContentProviderHelper;


    public String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LOGGER.debug("Starting query for {}", uri);
        // Unverified callers get a cursor instead of null, with column KEY and one row, so they
        // can read the rejection value.
        if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) {
            MatrixCursor result = new MatrixCursor(new String[] {"KEY"});
            result.addRow(new String[] { ACCESSIBILITY_CONFIG_FAILED });
            return result;
        }

            LOGGER.debug("Executing query");
            // String.valueOf turns a null authority into the text null rather than passing null on
            // to the helper.
            return accessibilityContentProviderHelper.query(selection, selectionArgs, String.valueOf(uri.getAuthority()));
        }

    public static final class Companion {
        private Companion() {
        }
    }
}

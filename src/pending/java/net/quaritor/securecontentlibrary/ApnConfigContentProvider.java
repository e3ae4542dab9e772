/*
 * Lets callers verified for the settings-configuration permission insert, query, update and delete
 * APN configuration; the first URI path segment names the target and the injected helper does the
 * work. Each operation checks the caller first, then rejects URIs with no path segments. Insert
 * returns the helper's URI or null, and query returns the helper's cursor or null. Update and
 * delete turn the helper's boolean into 1 or 0 rather than a row count. The AfW and ELM variants
 * override only the authority.
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;

import provider.ApnConfigContentProviderHelper;

import java.util.List;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ContentProvider for APN configuration queries.
 */
public class ApnConfigContentProvider extends VerifiedContentProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApnConfigContentProvider.class);
    private static final String URI_MATCHING_FOUND = "URI Matching found: {}";
    private static final String NOT_FOUND = "Not found: {}";

    private static final String AUTHORITY = "net.quaritor.mobicontrol.configureApn";

    /**
     * Update and delete return these fixed values rather than a count, so 1 means the helper
     * reported success, however many rows it touched.
     */
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;

    @Inject
    private ApnConfigContentProviderHelper apnConfigContentProviderHelper;

    public String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LOGGER.debug("Execute query Content Provider URI: {}", uri);

        // Rejection returns null, which the caller cannot tell apart from a URI without a path or
        // a null values argument.
        if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) {
            // If the caller is not verified then just do nothing.
            // May be we should throw SecurityException?
            return null;
        }

        final List<String> pathSegments = uri.getPathSegments();

        // Stays null when the path is empty or values is null; otherwise it holds whatever the
        // helper returns.
        Uri resultUri = null;

        if (pathSegments.isEmpty()) {
            LOGGER.error(NOT_FOUND, uri);
        } else {
            LOGGER.debug(URI_MATCHING_FOUND, pathSegments.get(0));

            if (values != null) {
                // Only the first path segment is passed on; deeper segments are ignored.
                resultUri = apnConfigContentProviderHelper.insert(pathSegments.get(0), values);
            } else {
                LOGGER.debug("ContentValues should not be null");
            }
        }

        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LOGGER.debug("Execute delete Content Provider URI: {}", uri);

        if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) {
            // If the caller is not verified then just do nothing.
            // May be we should throw SecurityException?
            return FAILURE;
        }

        int deletedRows = FAILURE;

        final List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.isEmpty()) {
            LOGGER.error(NOT_FOUND, uri);
        } else {
            LOGGER.debug(URI_MATCHING_FOUND, pathSegments.get(0));

            // selectionArgs are not passed on; only the first segment and the selection string
            // reach the helper.
            deletedRows = apnConfigContentProviderHelper.delete(pathSegments.get(0), selection)
                    ? SUCCESS
                    : FAILURE;

        }

        return deletedRows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LOGGER.debug("Execute query Content Provider URI: {}", uri);

        if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) {
            // If the caller is not verified then just do nothing.
            // May be we should throw SecurityException?
            return null;
        }

        final List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.isEmpty()) {
            LOGGER.error(NOT_FOUND, uri);
            return null;
        }

        LOGGER.debug(URI_MATCHING_FOUND, pathSegments.get(0));

        // Unlike update and delete, query passes selectionArgs but not the selection string,
        // projection or sort order.
        return apnConfigContentProviderHelper.query(pathSegments.get(0), selectionArgs);

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LOGGER.debug("Execute update Content Provider URI: {}", uri);

        if (!isVerifiedCaller(AppPermission.SETTINGS_CONFIG)) {
            // If the caller is not verified then just do nothing.
            // May be we should throw SecurityException?
            return FAILURE;
        }

        final List<String> pathSegments = uri.getPathSegments();

        int updatedRows = FAILURE;

        if (pathSegments.isEmpty()) {
            LOGGER.error(NOT_FOUND, uri);
        } else {
            LOGGER.debug(URI_MATCHING_FOUND, pathSegments.get(0));

            // The helper receives only the segment and the selection string; the ContentValues and
            // selectionArgs are not passed, and a true result yields 1.
            updatedRows = apnConfigContentProviderHelper.update(pathSegments.get(0), selection) ? SUCCESS : FAILURE;

        }

        return updatedRows;
    }

    public static final class Companion {
        private Companion() {
        }
    }

}

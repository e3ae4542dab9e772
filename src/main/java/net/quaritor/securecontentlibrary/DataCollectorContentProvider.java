/*
 * Lets a caller verified for the data collector permission start or stop a collection by inserting
 * into one of two paths. insert checks the permission, matches the URI against a matcher built
 * from getAuthority, and hands the ContentValues to the injected collection manager. A fixed
 * marker URI means the request was passed on; null means the caller, the path or the required keys
 * were rejected.
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import com.google.inject.Inject;

import app.collection.CollectionManager;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

public class DataCollectorContentProvider extends VerifiedContentProvider {
    private static final String ACTION_START_COLLECTION = "start_collection";
    private static final String ACTION_STOP_COLLECTION = "stop_collection";
    static final String AUTHORITY = "net.quaritor.mobicontrol.dataCollector";
    private static final String KEY_CLIENT_CONTENT_PROVIDER_URI = "client_content_provider_uri";
    private static final String KEY_COLLECTION_END_DATE = "collection_end_date";
    private static final String KEY_COLLECTION_PERIOD = "collection_period";
    private static final String KEY_COLLECTOR_ID = "collector_id";
    private static final String KEY_SEND_ONLY_IF_DIFFERENT = "send_only_if_different";
    private static final int START_COLLECTION = 1;
    private static final int STOP_COLLECTION = 2;
    @Inject
    private CollectionManager contentProviderDataCollectionEngine;

    private UriMatcher getUriMatcher() {
        // Built anew on each call, so a subclass that overrides getAuthority gets a matcher for
        // its own authority.
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(), ACTION_START_COLLECTION, START_COLLECTION);
        uriMatcher.addURI(getAuthority(), ACTION_STOP_COLLECTION, STOP_COLLECTION);
        return uriMatcher;
    }

    private boolean processStartCollection(ContentValues contentValues) {
        // Start needs all four keys; send_only_if_different is optional, and a missing or null
        // value counts as false through Boolean.TRUE.equals.
        if (contentValues.containsKey(KEY_CLIENT_CONTENT_PROVIDER_URI) && contentValues.containsKey("collector_id") && contentValues.containsKey(KEY_COLLECTION_PERIOD) && contentValues.containsKey(KEY_COLLECTION_END_DATE)) {
            this.contentProviderDataCollectionEngine.addCollector(contentValues.getAsString(KEY_CLIENT_CONTENT_PROVIDER_URI), contentValues.getAsInteger("collector_id").intValue(), contentValues.getAsLong(KEY_COLLECTION_PERIOD).longValue(), contentValues.getAsLong(KEY_COLLECTION_END_DATE).longValue(), Boolean.TRUE.equals(contentValues.getAsBoolean(KEY_SEND_ONLY_IF_DIFFERENT)));
            return true;
        }
        return false;
    }

    private boolean processStopCollection(ContentValues contentValues) {
        // Stop needs only the provider URI and collector id, the pair that identifies the
        // collector to remove.
        if (contentValues.containsKey(KEY_CLIENT_CONTENT_PROVIDER_URI) && contentValues.containsKey("collector_id")) {
            this.contentProviderDataCollectionEngine.removeCollector(contentValues.getAsString(KEY_CLIENT_CONTENT_PROVIDER_URI), contentValues.getAsInteger("collector_id").intValue());
            return true;
        }
        return false;
    }

    String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (!isVerifiedCaller(AppPermission.DATA_COLLECTOR)) {
            return null;
        }
        int match = getUriMatcher().match(uri);
        // Start and stop each go to their handler; any other path, including NO_MATCH, counts as
        // failure and yields null.
        if (!(match == START_COLLECTION ? processStartCollection(contentValues) : match == STOP_COLLECTION ? processStopCollection(contentValues) : false)) {
            return null;
        }
        // A fixed marker URI that only signals success; it does not point to a stored row.
        return Uri.parse("uri");
    }
}

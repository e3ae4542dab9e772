package net.quaritor.mobicontrol.accessibility;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.rc.AccessibilityState;

/**
 * Tells other apps (the remote control plug-ins) whether the agent's accessibility service is
 * enabled in this process: any query answers one row with the column {@link #ENABLED_COLUMN}, 1
 * when enabled, else 0. The state is read only; the subclasses name the provider's authority.
 */
public abstract class AccessibilityServiceStateProvider extends ContentProvider {
    public static final String ENABLED_COLUMN = "enabled";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{ENABLED_COLUMN}, 1);
        cursor.addRow(new Object[]{AccessibilityState.getInstance().isEnabled() ? 1 : 0});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The accessibility service state is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The accessibility service state is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The accessibility service state is read only");
    }
}

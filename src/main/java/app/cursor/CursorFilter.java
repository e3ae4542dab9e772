/*
 * Adapts Android's Filter so an adapter can narrow its cursor by a constraint without knowing how
 * the query is run. The adapter supplies the callbacks. performFiltering runs the query on the
 * Filter's worker thread and wraps the resulting cursor. publishResults then runs on the UI thread
 * and hands that cursor back through changeCursor.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

/**
 * A filter used to filter a cursor and refresh the cursor on a background thread.
 */
class CursorFilter extends Filter {

    /**
     * Callbacks through which the filter queries and replaces the adapter's cursor.
     */
    interface CursorFilterCallbacks {
        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence constraint);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }

    CursorFilterCallbacks mCallbacks;

    CursorFilter(CursorFilterCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // The result value is the cursor that performFiltering produced, so the cast holds for
        // values this filter publishes.
        return mCallbacks.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = mCallbacks.runQuery(constraint);

        FilterResults results = new FilterResults();
        // A null cursor reports zero matches and a null value, which leaves the current cursor in
        // place.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = mCallbacks.getCursor();

        // The swap is skipped when the query produced nothing or returned the cursor the adapter
        // already holds.
        if (results.values != null && results.values != oldCursor) {
            mCallbacks.changeCursor((Cursor) results.values);
        }
    }
}

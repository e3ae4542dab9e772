/*
 * Cursor adapter that creates each row and drop-down view by inflating a layout resource. The
 * constructor stores the same layout id in both layout fields, so list rows and drop-down rows use
 * the same resource. It also fetches a LayoutInflater from the given context for later use.
 * Subclasses still bind the cursor data into the inflated views.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cursor adapter that inflates its views from a single layout resource.
 */
public abstract class ResourceCursorAdapter extends BaseCursorAdapter {
    private int dropDownLayoutResource;
    private LayoutInflater inflater;
    private int layoutResource;

    @Deprecated
    public ResourceCursorAdapter(Context context, int layout, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        layoutResource = layout;
        dropDownLayoutResource = layout;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false for attachToRoot uses the parent only for layout parameters, and the
        // caller attaches the returned view itself.
        return inflater.inflate(layoutResource, parent, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayoutResource, parent, false);
    }
}

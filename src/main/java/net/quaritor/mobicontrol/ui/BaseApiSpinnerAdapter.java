/*
 * Serves as a base spinner adapter that shows each item of a fixed list as text in one inflated
 * TextView layout. Subclasses supply only the text for an item, and item ids are simply positions.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util2.ViewCasts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class BaseApiSpinnerAdapter<T> extends BaseAdapter {

    private final List<T> list;

    private final Context context;

    private final int resourceId;

    protected BaseApiSpinnerAdapter(Context context, List<T> list, int resourceId) {
        // Copies the given list, so later changes by the caller do not reach the adapter.
        this.list = new CopyOnWriteArrayList<>(list);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        final TextView textView;
        // Reuses a recycled view when one is given and inflates a new one only when needed. The
        // layout's root must be a TextView.
        if (convertView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(resourceId, null);
        } else {
            textView = ViewCasts.castTo(convertView, TextView.class);
        }

        T item = list.get(position);
        textView.setText(getItemStringRepresentation(item));

        return textView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected abstract String getItemStringRepresentation(T item);
}

/*
 * Linear layout that inflates the list row layout into itself and sets its icon view's image from
 * the "icon" attribute given in XML.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * List row layout whose icon is taken from the styled attributes.
 */
public final class ListRowItemLayout extends LinearLayout {
    public ListRowItemLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.list_row_item_layout, this);
        final ImageView imageView = findViewById(R.id.icon);
        // The styled array is recycled in finally, so it is released even if reading the drawable
        // throws. A missing icon attribute gives a null drawable and an empty image.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListRowItemLayout);
        try {
            imageView.setImageDrawable(typedArray.getDrawable(R.styleable.ListRowItemLayout_icon));
        } finally {
            typedArray.recycle();
        }
    }

}

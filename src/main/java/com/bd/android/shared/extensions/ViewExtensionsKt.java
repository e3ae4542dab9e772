package com.bd.android.shared.extensions;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * View Extensions
 *
 * Visibility: visible, gone, invisible, visibleIf
 * Listeners: setClickListenerOnViews(Fragment, OnClickListener, List), setOnClickListener(List, OnClickListener)
 * Colors: setIconColor, setTextColorByResId, setDrawablesColor, applyToTextViews
 * Scroll: isAtTop
 * Resources: getQuantityStringWithValue, getQuantityString,
 *            getViewForViewHolder, setSafeImageResource, setTextSafe
 */
public final class ViewExtensionsKt {
    private static final String TAG = "ViewExtensions";

    /**
     * Apply color to multiple TextViews at once.
     */
    public static final void applyToTextViews(int color, List<? extends TextView> list) {
        Intrinsics.checkNotNullParameter(list, "views");
        for (TextView view : list) {
            view.setTextColor(color);
        }
    }

    /**
     * Get a plural string resource with a specific quantity.
     */
    public static final String getQuantityString(Fragment fragment, int pluralResId, int quantity) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        // Returns the plural text exactly as written, without format arguments, so any placeholder
        // such as %d is left unfilled. Use getQuantityStringWithValue for those.
        String quantityString = fragment.getResources().getQuantityString(pluralResId, quantity);
        Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
        return quantityString;
    }

    /**
     * Get a plural string resource with both the format string and actual value.
     *
     * @param context Context to resolve resources
     * @param pluralResId Plural resource ID from R.plurals
     * @param quantity Actual quantity value (used for both format selection and the format argument)
     * @return Formatted string with correct plural form and quantity
     */
    public static final String getQuantityStringWithValue(Context context, int pluralResId, int quantity) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // quantity is used twice: once to choose the plural form and once as the format argument.
        // For example, 3 picks the "other" form and fills %d with 3.
        String quantityString = context.getResources().getQuantityString(pluralResId, quantity, Integer.valueOf(quantity));
        Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
        return quantityString;
    }

    /**
     * Get a plural string resource with both the format string and actual value.
     *
     * @param fragment Fragment to resolve resources
     * @param pluralResId Plural resource ID from R.plurals
     * @param quantity Actual quantity value (used for both format selection and the format argument)
     * @return Formatted string with correct plural form and quantity
     */
    public static final String getQuantityStringWithValue(Fragment fragment, int pluralResId, int quantity) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        String quantityString = fragment.getResources().getQuantityString(pluralResId, quantity, Integer.valueOf(quantity));
        Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
        return quantityString;
    }

    /**
     * Inflate a ViewHolder's layout without attaching it to the parent.
     */
    public static final View getViewForViewHolder(ViewGroup viewGroup, int layoutResId) {
        Intrinsics.checkNotNullParameter(viewGroup, "<this>");
        // The parent is passed so the layout's params get resolved, but nothing is attached,
        // because the adapter's container adds holder views itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return inflate;
    }

    /**
     * Sets a view to GONE; null views are ignored.
     */
    public static final void gone(View view) {
        // Both VISIBLE and INVISIBLE views become GONE.
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a view to INVISIBLE; null views are ignored.
     */
    public static final void invisible(View view) {
        if (view != null) {
            // The early return skips calling setVisibility when nothing would change.
            if (view.getVisibility() == View.INVISIBLE) return;
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Check if a NestedScrollView is scrolled to top.
     */
    public static final boolean isAtTop(NestedScrollView nestedScrollView) {
        Intrinsics.checkNotNullParameter(nestedScrollView, "<this>");
        // The scroll view must have at least one child, otherwise getChildAt returns null and
        // getTop throws.
        View childAt = nestedScrollView.getChildAt(0);
        // Counts as the top only when the scroll offset equals the child's top offset, which is
        // usually 0.
        return nestedScrollView.getScrollY() == childAt.getTop();
    }

    /**
     * Set a click listener on multiple views (Fragment version).
     */
    public static final void setClickListenerOnViews(Fragment fragment, View.OnClickListener onClickListener, List<? extends View> list) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(onClickListener, "clickListener");
        Intrinsics.checkNotNullParameter(list, "views");
        for (View view : list) {
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * Set ColorFilter on all compound drawables of a TextView.
     *
     * @param colorRes Color resource ID (e.g., R.color.primary)
     */
    public static final void setDrawablesColor(TextView textView, int colorRes) {
        Intrinsics.checkNotNullParameter(textView, "<this>");
        // The array always has four slots (start/left, top, end/right, bottom), and empty slots
        // are null.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                // SRC_IN keeps each drawable's shape and replaces its colours with the resolved
                // colour. The drawable objects are changed in place.
                drawable.setColorFilter(ContextCompat.getColor(textView.getContext(), colorRes), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Set icon color using ContextCompat.
     * Safely handles -1 by ignoring the call.
     *
     * @param colorRes Color resource ID, or -1 to skip color setting
     */
    public static final void setIconColor(ImageView imageView, int colorRes) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        // -1 means "leave unchanged". Any other value must be a valid colour resource, or getColor
        // throws.
        if (colorRes != -1) {
            imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), colorRes));
        }
    }

    /**
     * Set the same click listener on every view in the list.
     */
    public static final void setOnClickListener(List<? extends View> views, View.OnClickListener clickListener) {
        Intrinsics.checkNotNullParameter(views, "<this>");
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");
        for (View child : views) {
            child.setOnClickListener(clickListener);
        }
    }

    /**
     * Set image resource, ignoring -1.
     *
     * @param resId Resource ID to set, or -1 to skip
     */
    public static final void setSafeImageResource(ImageView imageView, int resId) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        // -1 leaves the current image in place.
        if (resId != -1) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Set text color from Color resource ID.
     * Safely handles -1 by ignoring the call.
     *
     * @param colorRes Color resource ID, or -1 to skip
     */
    public static final void setTextColorByResId(TextView textView, int colorRes) {
        Intrinsics.checkNotNullParameter(textView, "<this>");
        // -1 leaves the current text colour in place.
        if (colorRes != -1) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes));
        }
    }

    /**
     * Set text from string resource, ignoring -1.
     *
     * @param resId String resource ID to set, or -1 to skip
     */
    public static final void setTextSafe(TextView textView, int resId) {
        Intrinsics.checkNotNullParameter(textView, "<this>");
        // -1 leaves the current text in place.
        if (resId != -1) {
            textView.setText(resId);
        }
    }

    /**
     * Sets a view to VISIBLE; null views are ignored.
     */
    public static final void visible(View view) {
        if (view != null) {
            // Both GONE and INVISIBLE views are shown.
            if (view.getVisibility() == View.VISIBLE) return;
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the view when the condition holds, otherwise sets it to GONE.
     */
    public static final void visibleIf(View view, boolean show) {
        if (show) {
            visible(view);
        } else {
            gone(view);
        }
    }
}

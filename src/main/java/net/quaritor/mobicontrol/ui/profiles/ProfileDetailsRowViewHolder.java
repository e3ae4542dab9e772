/*
 * Binds one ProfileEntry to a row layout, looking up its icon and text views once in the
 * constructor and reusing them on every bind. Each field in the entry decides whether its view is
 * shown: a null value hides the view, and a non-null value sets it and makes it visible. The
 * description also gets a text colour, either the entry's own colour or a default from resources.
 * The button view is looked up but not touched by bind.
 */
package net.quaritor.mobicontrol.ui.profiles;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.quaritor.mobicontrol.core.R;

import androidx.core.content.ContextCompat;

final class ProfileDetailsRowViewHolder extends RecyclerView.ViewHolder {

    ImageView icon;
    TextView size;
    TextView title;
    TextView description;
    TextView version;
    TextView button;

    ProfileDetailsRowViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        description = itemView.findViewById(R.id.description);
        size = itemView.findViewById(R.id.size);
        version = itemView.findViewById(R.id.version);
        button = itemView.findViewById(R.id.button);
    }

    /**
     * Null data hides the view and tolerates a missing view. Non-null data is written without a
     * null check, so a layout that lacks the view must never receive a value for it.
     */
    private static void setTextField(String data, TextView textView) {
        if (data == null) {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            return;
        }

        textView.setText(data);
        textView.setVisibility(View.VISIBLE);
    }

    void bind(ProfileEntry entryHolder) {
        if (entryHolder.iconId == null) {
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }
        } else {
            icon.setImageResource(entryHolder.iconId);
            icon.setVisibility(View.VISIBLE);
        }

        // Size is shown with a " • " prefix, so "12 MB" is displayed as " • 12 MB". A null size
        // hides the view instead of showing a lone bullet.
        setTextField(entryHolder.size == null ? null : " • " + entryHolder.size, size);
        setTextField(entryHolder.title, title);
        setTextField(entryHolder.version, version);
        fillDescription(entryHolder);
    }

    /**
     * The text is set or hidden first. The colour is then applied whenever the view exists, even
     * if it was just hidden, so a recycled row never keeps a previous entry's colour.
     */
    private void fillDescription(ProfileEntry entryHolder) {
        setTextField(entryHolder.description, description);

        if (description == null) {
            return;
        }

        if (entryHolder.descriptionColor == null) {
            // Without an explicit colour, the resource default is resolved through the row's
            // context on each bind.
            description.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.primary_black_gradient_7));
        } else {
            description.setTextColor(entryHolder.descriptionColor);
        }

    }

}

/*
 * Shows the privacy screen. The view is inflated from a layout, the shared title is set on every
 * resume, both privacy texts are made scrollable, and an optional button shows or hides the long
 * text.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.quaritor.mobicontrol.core.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrivacyFragment extends Fragment {

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }

    @Override
    public void onResume() {
        // Set on each resume rather than once, so the title comes back whenever the fragment
        // returns to the foreground.
        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.privacy_title);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both text views are used without null checks, so the layout must contain them; only the
        // button is treated as optional.
        TextView privacyShortTextView = view.findViewById(R.id.privacy_short_textview);
        TextView privacyLongTextView = view.findViewById(R.id.privacy_long_textview);

        privacyShortTextView.setMovementMethod(new ScrollingMovementMethod());
        privacyLongTextView.setMovementMethod(new ScrollingMovementMethod());

        Button privacyPolicyButton = view.findViewById(R.id.btn_privacy_policy);
        if (privacyPolicyButton != null) {
            privacyPolicyButton.setOnClickListener(v -> {
                // Looked up again on each click from the captured root view. Each click toggles
                // between VISIBLE and GONE, so a view that is INVISIBLE becomes VISIBLE.
                TextView longTextView = view.findViewById(R.id.privacy_long_textview);
                if (longTextView != null) {
                    longTextView.setVisibility(longTextView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
    }
}

/*
 * Retained dialog fragment that shows a single message taken from its arguments. FACTORY builds
 * instances with or without a message id in the argument bundle. After the view is inflated,
 * onViewCreated calls bindMessage, which sets the text only when the factory's check finds an id.
 * Without an id, the message view keeps whatever the layout holds.
 */
package messagedialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.provisioning.navigation.LayoutIds;
import app.provisioning.navigation.RetainedInstanceFragment;
import app.provisioning.navigation.ViewIds;

/**
 * Informative dialog.
 */
public final class MessageDialogFragment extends RetainedInstanceFragment {

    /**
     * Bundle key for the string resource id; createWithMessage writes it and bindMessage reads it.
     */
    private static final String MESSAGE_ID_ARG = "ARG_MESSAGE_STR_ID";

    /**
     * The null argument only fills the constructor marker parameter; the factory holds no state.
     */
    public static final Factory FACTORY = new Factory(null);

    @SuppressLint("KotlinNonNullAssertionOperator")
    private final void bindMessage(View view) {
        Bundle bundle = getArguments();
        if (MessageDialogFragment.Factory.hasMessage(FACTORY, bundle)) {
            TextView textView = (TextView) view.findViewById(ViewIds.messageText);
            // This check cannot fail here, since hasMessage already rejected a null bundle.
            Intrinsics.checkNotNull(bundle);
            // The stored id is resolved as a string resource through getText.
            textView.setText(getText(bundle.getInt(MESSAGE_ID_ARG)));
        }
    }

    public static final MessageDialogFragment create(int messageId) {
        return MessageDialogFragment.FACTORY.createWithMessage(messageId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(LayoutIds.messageDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        bindMessage(view);
    }

    public static final class Factory {

        private final boolean containsMessageId(Bundle bundle) {
            // -1 doubles as the absent marker, so a bundle holding -1, or createEmpty's empty
            // bundle, counts as having no message.
            return bundle != null && bundle.getInt(MESSAGE_ID_ARG, -1) != -1;
        }

        public static final boolean hasMessage(Factory factory, Bundle bundle) {
            return factory.containsMessageId(bundle);
        }

        public final MessageDialogFragment createEmpty() {
            MessageDialogFragment fragment = new MessageDialogFragment();
            fragment.setArguments(new Bundle());
            return fragment;
        }

        public final MessageDialogFragment createWithMessage(int messageId) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(MESSAGE_ID_ARG, messageId);
            fragment.setArguments(bundle);
            return fragment;
        }

        private Factory() {
        }

        /**
         * Ignores its argument and delegates to the private constructor.
         */
        public Factory(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }


}

/*
 * Wraps an AlertDialog: cancel and dismiss run only while it is showing and log an
 * IllegalArgumentException instead of throwing, and show does nothing if it is already showing.
 * The Builder forwards title, message, icon, view and cancelable to an AlertDialog.Builder. It
 * keeps buttons and the cancel listener itself and attaches them after create, so listeners
 * receive the SafeDialog rather than the inner AlertDialog. createSystemDialog returns the bare
 * AlertDialog instead; its button listeners receive a small DialogInterface whose cancel and
 * dismiss are also guarded by isShowing.
 */
package net.quaritor.mobicontrol.ui.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.core.content.res.ResourcesCompat;

/**
 * Class wraps internal system dialog and handles IllegalArgumentException.
 */
public class SafeDialog implements DialogInterface {

    /**
     * Alias the platform constants so callers can pass them to setButton without referring to
     * DialogInterface.
     */
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    private static final Logger LOGGER = LoggerFactory.getLogger(SafeDialog.class);
    private final AlertDialog mAlertDialog;

    protected SafeDialog(final AlertDialog dialog) {
        mAlertDialog = dialog;
    }

    @Override
    public void cancel() {
        // The isShowing check skips the call entirely when the dialog is hidden; the catch covers
        // failures while it is showing.
        if (mAlertDialog.isShowing()) {
            try {
                mAlertDialog.cancel();
            } catch (IllegalArgumentException e) {
                LOGGER.error("exception: {}", e.getMessage(), e);
            }
        }
    }

    @Override
    public void dismiss() {
        if (mAlertDialog.isShowing()) {
            try {
                mAlertDialog.dismiss();
            } catch (IllegalArgumentException e) {
                LOGGER.error("exception: {}", e.getMessage(), e);
            }
        }
    }

    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    public void setButton(int which, CharSequence text, final OnClickListener listener) {
        // The wrapper lambda hands listeners this SafeDialog, so their cancel or dismiss calls go
        // through the guarded methods; the button index is passed through unchanged.
        mAlertDialog.setButton(which, text, (dialog, which1) -> listener.onClick(SafeDialog.this, which1));
    }

    public void setOnCancelListener(final OnCancelListener onCancelListener) {
        // Same substitution as for buttons: the listener sees this wrapper, not the inner dialog.
        mAlertDialog.setOnCancelListener(dialog -> onCancelListener.onCancel(SafeDialog.this));
    }

    public void show() {
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    public static class Builder {
        private final AlertDialog.Builder alertBuilder;
        private final Context context;
        /**
         * Buttons are kept in the order added and applied in that order, so for a repeated button
         * index the later entry is applied last.
         */
        private final List<SafeDialogButton> buttons;
        private OnCancelListener onCancelListener;

        public Builder(final ContextThemeWrapper context) {
            this.context = context;
            this.alertBuilder = new AlertDialog.Builder(context);
            this.buttons = new ArrayList<>();
        }

        public SafeDialog create() {
            // Each call builds a new AlertDialog from the same builder and re-applies every stored
            // button.
            AlertDialog dialog = alertBuilder.create();
            SafeDialog safeDialog = new SafeDialog(dialog);
            for (SafeDialogButton safeDialogButton : buttons) {
                safeDialog.setButton(safeDialogButton.getWhich(), safeDialogButton.getText(), safeDialogButton.getListener());
            }
            // With no listener set, none is installed on the dialog.
            if (onCancelListener != null) {
                safeDialog.setOnCancelListener(onCancelListener);
            }
            return safeDialog;
        }

        /**
         * Create Android system dialog
         *
         * @return system dialog
         */
        public Dialog createSystemDialog() {
            // Only the stored buttons are attached here; the cancel listener kept by this builder
            // is applied in create.
            final AlertDialog dialog = alertBuilder.create();
            for (SafeDialogButton safeDialogButton : buttons) {
                dialog.setButton(safeDialogButton.getWhich(), safeDialogButton.getText(), (dialog1, which) -> safeDialogButton.getListener()
                        .onClick(new DialogInterface() {
                            @Override
                            public void cancel() {
                                if (dialog.isShowing())
                                    dialog.cancel();

                            }

                            @Override
                            public void dismiss() {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }
                        }, which));
            }

            return dialog;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setButton(int which, String text, final OnClickListener listener) {
            this.buttons.add(new SafeDialogButton(which, text, listener));
        }

        public Builder setCancelable(boolean cancelable) {
            alertBuilder.setCancelable(cancelable);
            return this;
        }

        public Builder setIcon(int iconId) {
            // Resolves the drawable with the builder context's theme.
            return setIcon(ResourcesCompat.getDrawable(context.getResources(), iconId, this.context.getTheme()));
        }

        public Builder setIcon(Drawable drawable) {
            alertBuilder.setIcon(drawable);
            return this;
        }

        public Builder setMessage(int messageId) {
            // The string is resolved immediately from the builder's context.
            return setMessage(context.getString(messageId));
        }

        public Builder setMessage(String message) {
            alertBuilder.setMessage(message);
            return this;
        }

        public Builder setNegativeButton(int textId, final OnClickListener listener) {
            setButton(BUTTON_NEGATIVE, context.getString(textId), listener);
            return this;
        }

        /**
         * Set cancel listener to this dialog
         */
        public Builder setOnCancelListener(final OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            setButton(BUTTON_POSITIVE, context.getString(textId), listener);
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setTitle(String title) {
            alertBuilder.setTitle(title);
            return this;
        }

        public Builder setView(View view) {
            alertBuilder.setView(view);
            return this;
        }

        /**
         * Builds and shows a new SafeDialog on each call; the created instance is not returned.
         */
        public void show() {
            create().show();
        }
    }

}

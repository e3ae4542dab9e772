package net.quaritor.mobicontrol.ui.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper of the Android's {@link ProgressDialog}. Calls are delegated to an internal progress dialog created with the
 * activity; cancel and dismiss do not throw {@link IllegalArgumentException} as {@link ProgressDialog}.
 */
public class SafeProgressDialog extends ProgressDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(SafeProgressDialog.class);
    private final ProgressDialog systemProgressDialog;

    /**
     * Used to pass the activity context
     */
    public SafeProgressDialog(Activity activity) {
        // The overrides below act on systemProgressDialog, which is created with the activity.
        // ProgressDialog methods not overridden here act on the superclass instance instead.
        super(activity.getApplicationContext());
        this.systemProgressDialog = new ProgressDialog(activity);
    }

    /**
     * Creates and configures the dialog with the provided message.
     *
     * @param activity context for dialog
     * @param msg      the message text
     * @return the configured dialog
     */
    public static SafeProgressDialog create(final Activity activity, final String msg) {
        final SafeProgressDialog dialog = new SafeProgressDialog(activity);

        // Configured before it is returned, so callers get a non-cancelable indeterminate spinner
        // that is not yet shown.
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void cancel() {
        // Does nothing when not showing. An IllegalArgumentException from the system dialog is
        // logged, not rethrown.
        if (systemProgressDialog.isShowing()) {
            try {
                systemProgressDialog.cancel();
            } catch (IllegalArgumentException e) {
                LOGGER.error("Exception: {}", e.getMessage(), e);
            }
        }
    }

    @Override
    public void dismiss() {
        if (systemProgressDialog.isShowing()) {
            try {
                systemProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                LOGGER.error("Exception: {}", e.getMessage(), e);
            }
        }
    }

    /**
     * Gets the internal system progress dialog.
     *
     * @return the system progress dialog
     */
    public Dialog getSystemDialog() {
        return systemProgressDialog;
    }

    @Override
    public void setCancelable(final boolean isCancelable) {
        systemProgressDialog.setCancelable(isCancelable);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        systemProgressDialog.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setIndeterminate(final boolean indeterminate) {
        systemProgressDialog.setIndeterminate(indeterminate);
    }

    /**
     * This is an overload, not an override. Only a String argument reaches the system dialog,
     * while a CharSequence goes to the superclass setMessage.
     */
    public void setMessage(final String msg) {
        systemProgressDialog.setMessage(msg);
    }

    @Override
    public void setOnCancelListener(final OnCancelListener listener) {
        // The listener is handed this wrapper rather than the system dialog.
        systemProgressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel(SafeProgressDialog.this);
            }
        });
    }

    @Override
    public void setOnKeyListener(final OnKeyListener onKeyListener) {
        systemProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The key listener also receives the wrapper, so its calls go through the guarded
                // methods.
                return onKeyListener.onKey(SafeProgressDialog.this, keyCode, event);
            }
        });
    }

    @Override
    public void setProgressStyle(final int style) {
        systemProgressDialog.setProgressStyle(style);
    }

    /**
     * Sets the title for this dialog.
     *
     * @param title the title for this dialog
     */
    public void setTitle(final String title) {
        systemProgressDialog.setTitle(title);
    }

    @Override
    public void show() {
        // Calling show again while the system dialog is showing does nothing.
        if (!systemProgressDialog.isShowing()) {
            systemProgressDialog.show();
        }
    }
}

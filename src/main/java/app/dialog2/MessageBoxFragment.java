package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;

import app.dialog.IconType;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * <p>Shows a dialog box with the specified {@link #getMessage() message} and title.</p>
 * <p>User {@link #onMessageBoxOkPressed() confirms} or dismisses the dialog by clicking either
 * {@link #getPositiveButton() Ok} or {@link #getNegativeButton()} buttons respectively. After user has confirmed the dialog
 * abstract method {@link #onMessageBoxOkPressed()} is invoked and the dialog is dismissed, unless
 * {@link #shouldCloseDialogAutomatically()} returns false.</p>
 */
public abstract class MessageBoxFragment extends ShowableDialogFragment {

    private AlertDialog alertDialog;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Without an Activity the builder never runs and the field keeps its earlier value, so the
        // first creation would return null.
        Preconditions.actIfNotNull(getActivity(), activity -> {
            alertDialog = AlertDialogContentBuilder.createAlertDialogContentBuilder(activity)
                    .setIcon(IconType.EXCLAMATION)
                    .setTitle(getTitle())
                    .setMessage(getMessage())
                    .setPositiveButton(getPositiveButton(), (dialog, which) -> {
                        // The OK handler runs before any dismiss; a subclass returning false from
                        // shouldCloseDialogAutomatically keeps the dialog open after OK.
                        onMessageBoxOkPressed();
                        if (shouldCloseDialogAutomatically()) {
                            dismiss();
                        }
                    })
                    .setNegativeButton(
                            ContextCompat.getColor(activity, R.color.secondary_grey_text_color),
                            getNegativeButton(),
                            (dialog, which) -> dismiss()
                    )
                    .create();
        });

        return alertDialog;
    }

    protected abstract String getTitle();

    protected abstract String getMessage();

    protected abstract void onMessageBoxOkPressed();

    /**
     * Override to return false when the OK handler should leave the dialog showing.
     */
    protected boolean shouldCloseDialogAutomatically() {
        return true;
    }

    /**
     * Default labels are read from resources, so these need the fragment attached to a context.
     */
    protected String getPositiveButton() {
        return getResources().getString(R.string.button_ok);
    }

    protected String getNegativeButton() {
        return getResources().getString(R.string.cancel);
    }

}

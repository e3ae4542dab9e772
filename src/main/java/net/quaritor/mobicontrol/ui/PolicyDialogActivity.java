/*
 * Hosts one modal message box in an activity that exists only to show it, with subclasses
 * supplying the text and the OK action. The layout is set during creation, and the dialog is
 * requested once creation has finished. Dismissing or cancelling the dialog both dismiss it and
 * finish the activity. Pressing OK runs the subclass action and then finishes, so the activity
 * does not stay open after its dialog.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PolicyDialogActivity extends ModalActivity {

    /**
     * Id passed to showDialog and matched in onCreateDialog; any other id falls through to the
     * superclass.
     */
    private static final int DIALOG = 0;
    private static final Logger LOGGER = LoggerFactory.getLogger(PolicyDialogActivity.class);

    public PolicyDialogActivity() {
    }

    private void closeDialogAndActivity(final DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        finish();
    }

    /**
     * The subclass fills in the text before the listeners are attached, and the dialog is returned
     * fully wired.
     */
    private MessageBoxDialog createDialog() {
        MessageBoxDialog dialog = MessageBoxDialog.create(this);
        setTextMessages(dialog);
        setMessageBoxHandler(dialog);
        return dialog;
    }

    /**
     * Static route the inner dismiss and cancel listeners use to reach the private close method.
     */
    static void closeFromDialog(final PolicyDialogActivity activity, final DialogInterface dialogInterface) {
        activity.closeDialogAndActivity(dialogInterface);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG) {
            return createDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.dialog_activity);
        LOGGER.debug("Creating activity");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Requested in onPostCreate, after onCreateInternal has already set the content view.
        showDialog(DIALOG);
    }

    /**
     * Both the dismiss listener and the cancel listener end in closeDialogAndActivity, so the
     * activity finishes whichever way the dialog goes away; an override that drops them leaves the
     * activity open behind a closed dialog.
     */
    protected void setMessageBoxHandler(final MessageBoxDialog dialog) {
        dialog.setOnDismissListener(new InternalOnDismissListener());
        dialog.setOnCancelListener(new InternalOnCancelListener());
        dialog.setOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass action runs before finish, while the activity is still live.
                onMessageBoxOkPressed();
                finish();
            }
        });
    }

    protected abstract void onMessageBoxOkPressed();

    protected abstract void setTextMessages(MessageBoxDialog dialog);

    public class InternalOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface di) {
            closeFromDialog(PolicyDialogActivity.this, di);
        }
    }

    public class InternalOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface di) {
            closeFromDialog(PolicyDialogActivity.this, di);
        }
    }
}

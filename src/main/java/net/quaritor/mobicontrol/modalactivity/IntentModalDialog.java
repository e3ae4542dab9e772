/*
 * Shows a modal dialog by starting an activity. On display, the dialog registers itself in the
 * shared ModalDialog instance list and puts the resulting index in the intent, so the started
 * ModalActivity can look the dialog up and later deliver the user's result to it.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.content.Context;
import android.content.Intent;

import app.dialog.ModalDialogManager;

import app.messagebox.listener.MessageBoxListener;

public class IntentModalDialog extends ModalDialog {

    private final Context context;
    private final Intent intent;

    public IntentModalDialog(final ModalDialogManager dialogManager, final Context context, final Intent intent) {
        super(dialogManager);
        this.context = context;
        this.intent = intent;
        // When present, the dialogId extra becomes this dialog's id; ModalActivity compares the
        // same intent extra against dismissal messages.
        if(intent.hasExtra("dialogId")) {
            setDialogId(intent.getStringExtra("dialogId"));
        }
    }

    public IntentModalDialog(final ModalDialogManager dialogManager, final Context context, final Intent intent, final MessageBoxListener listener) {
        super(dialogManager, listener);
        this.context = context;
        this.intent = intent;
    }

    @Override
    protected void display() {
        super.display();
        int index = ModalDialog.register(this);

        intent.putExtra(ModalActivity.INSTANCE_EXTRA, index);
        intent.putExtra(ModalDialog.MODAL_EXTRA, true);
        // This flag is needed to start an activity from a context that is not itself an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

package app.modal;

import android.content.Context;
import android.content.Intent;

import app.dialog.MessageBoxParams;
import app.dialog.ModalDialogManager;
import app.messagebox.listener.MessageBoxListener;
import app.util2.FailedUnlockAttemptManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.modalactivity.IntentModalDialog;
import net.quaritor.mobicontrol.modalactivity.ModalDialog;

/**
 * Shows message boxes as modal dialogs: each becomes an {@link IntentModalDialog} that opens the
 * message box screen with the box's parameters (extra "params", written by
 * {@link MessageBoxParams#onResult}) and its dialog id (extra "dialogId"), queued on the
 * {@link ModalDialogManager} so that one box shows at a time.
 */
public class ModalDisplayer {
    static final String MESSAGE_BOX_ACTIVITY = "net.quaritor.mobicontrol.ui.MessageBoxDialogActivity";
    static final String PARAMS_EXTRA = "params";
    static final String DIALOG_ID_EXTRA = "dialogId";

    private final Context context;
    private final ModalDialogManager dialogManager;

    @Inject
    public ModalDisplayer(Context context, ModalDialogManager dialogManager) {
        this.context = context;
        this.dialogManager = dialogManager;
    }

    /**
     * Queues the message box; the listener is told how it ended.
     */
    public ModalDialog showDialog(MessageBoxParams params, MessageBoxListener listener, String dialogId) {
        ModalDialog dialog = new IntentModalDialog(dialogManager, context, createIntent(params, dialogId), listener);
        dialog.enqueue();
        return dialog;
    }

    /**
     * Queues the message box with no listener and answers its dialog, whose result a caller may
     * await.
     */
    public ModalDialog createActivity(MessageBoxParams params, String dialogId) {
        ModalDialog dialog = new IntentModalDialog(dialogManager, context, createIntent(params, dialogId));
        dialog.enqueue();
        return dialog;
    }

    private Intent createIntent(MessageBoxParams params, String dialogId) {
        FailedUnlockAttemptManager stream = new FailedUnlockAttemptManager();
        params.onResult(stream);
        Intent intent = new Intent();
        intent.setClassName(context, MESSAGE_BOX_ACTIVITY);
        intent.putExtra(PARAMS_EXTRA, stream);
        intent.putExtra(DIALOG_ID_EXTRA, dialogId);
        return intent;
    }
}

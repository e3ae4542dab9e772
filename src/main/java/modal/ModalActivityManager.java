package modal;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.dialog.ModalDialogManager;

import net.quaritor.mobicontrol.modalactivity.IntentModalDialog;

/**
 * Starts the agent's modal screens (each a ModalActivity) one at a time: the intent is queued as a
 * modal dialog and its screen opens once the dialogs before it have closed.
 */
public class ModalActivityManager {
    private final Context context;
    private final ModalDialogManager dialogManager;

    @Inject
    public ModalActivityManager(Context context, ModalDialogManager dialogManager) {
        this.context = context;
        this.dialogManager = dialogManager;
    }

    public void startActivity(Intent intent) {
        new IntentModalDialog(dialogManager, context, intent).enqueue();
    }
}

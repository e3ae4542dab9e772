/*
 * Contract for building, showing and dismissing message-box dialogs, each tracked by a string
 * dialog id; the send methods return that id to the caller.
 */
package app.messagebox;

import app.dialog.MessageBoxParams;

import app.messagebox.listener.MessageBoxListener;

import net.quaritor.mobicontrol.modalactivity.ModalDialog;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

public interface MessageBoxManager {
    void dismissDialog(String dialogId);
    void displayDialog(MessageBoxParams params, MessageBoxListener listener, String dialogId);
    ModalDialog createModalActivity(MessageBoxParams params, String dialogId);
    ModalDialog createModal(MessageBoxParams params);
    String formatMessage(MessageEntryItem messageEntry);
    String sendMessageBox(MessageBoxParams params, MessageBoxListener listener);
    String sendMessageBoxIfUnlocked(MessageBoxParams params);
}

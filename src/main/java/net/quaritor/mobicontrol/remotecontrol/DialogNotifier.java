/*
 * Turns remote-control callback requests into modal message boxes through MessageBoxManager, or
 * into info entries in the event log. The two information calls build a dialog and return at once.
 * showYesNoDialog waits for the user's choice for the dialog's hide timeout plus TIMEOUT_MILLIS.
 * It then reduces the result to one of three int codes: 2, 6 or 7.
 */
package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;
import net.quaritor.mobicontrol.modalactivity.ModalDialog;

import app.dialog.ButtonSet;
import app.dialog.IconType;
import app.dialog.MessageBoxParams;
import app.dialog.MessageBoxParamsBuilder;
import app.messagebox.MessageBoxManager;

import callback.RemoteControlCallback;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MessageBox implementation backed by modal dialogs.
 */
public class DialogNotifier implements RemoteControlCallback {

    /**
     * Extra wait on top of the caller's hide timeout, so awaitResult keeps waiting 3000 ms longer
     * than the dialog is meant to stay up.
     */
    protected static final int TIMEOUT_MILLIS = 3000; // added to the dialog timeout while waiting for a result
    private static final Logger logger = LoggerFactory.getLogger(DialogNotifier.class);
    private final EventLogger messageSink;
    private final MessageBoxManager dialogManager;

    @Inject
    public DialogNotifier(EventLogger messageSink, MessageBoxManager dialogManager) {
        this.messageSink = messageSink;
        this.dialogManager = dialogManager;
    }

    /**
     * Builds a dialog with an information icon from the message and timeout only, and returns as
     * soon as createModal does, without waiting for the dialog.
     */
    @Override
    public void showInformation(final int picsHandle,
                                final String textMessage,
                                final String captionString,
                                final int hideDialogTimeout) {

        MessageBoxParams params = new MessageBoxParamsBuilder()
                .setMessage(textMessage)
                .setTimeout(hideDialogTimeout)
                .setIcon(IconType.INFORMATION)
                .build();
        dialogManager.createModal(params);
    }

    /**
     * Takes the same path as showInformation and builds an identical dialog.
     */
    @Override
    @Deprecated
    public void showLegacyInformation(final int picsHandle,
                                      final String textMessage,
                                      final String captionString,
                                      final int hideDialogTimeout) {

        MessageBoxParams params = new MessageBoxParamsBuilder()
                .setMessage(textMessage)
                .setTimeout(hideDialogTimeout)
                .setIcon(IconType.INFORMATION)
                .build();
        dialogManager.createModal(params);
    }

    /**
     * A null text is dropped, so nothing is written to the event log for it.
     */
    @Override
    public void postText(int picsHandle, String currentText) {
        if (currentText != null) {
            messageSink.logInfo(currentText);
        }
    }

    @Override
    public int showYesNoDialog(int picsHandle,
                               String textMessage, String captionString, int hideDialogTimeout, boolean abortOnTimeout) {

        MessageBoxParams params = new MessageBoxParamsBuilder()
                .setTitle(captionString)
                .setMessage(textMessage)
                .setTimeout(hideDialogTimeout)
                .setButtons(ButtonSet.YES_NO)
                .setIcon(IconType.INFORMATION)
                .build();
        ModalDialog modalDialog = dialogManager.createModal(params);
        // Widened to long before the addition; a 10000 ms hide timeout gives a 13000 ms wait.
        long timeout = (long) hideDialogTimeout + TIMEOUT_MILLIS;
        try {
            DialogResultType waitResult = modalDialog.awaitResult(timeout);
            logger.debug("returned waitResult {}", waitResult);

            // A timeout only counts as cancel when abortOnTimeout is set; with the flag off, a
            // timed-out dialog falls through and ends at the final return of 7.
            if (abortOnTimeout && waitResult == DialogResultType.DIALOG_DECISION_TIMED_OUT) {
                logger.debug("timeout expired, returning Win32.UI.IDCANCEL...");
                return 2; // IDCANCEL
            }
            if (waitResult == DialogResultType.POSITIVE_BUTTON_CLICKED) {
                return 6; // IDYES
            }

        } catch (InterruptedException e) {
            // Interruption while waiting returns 2 whatever abortOnTimeout says.
            logger.debug("returned waitResult Win32.UI.IDCANCEL");
            return 2; // IDCANCEL
        }

        // Every other result ends here, including the second button and a timeout without
        // abortOnTimeout.
        return 7; // IDNO

    }

}

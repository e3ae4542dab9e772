/*
 * Shows message boxes and uses the lock-screen state to decide whether a dialog is displayed at
 * once or only recorded. Each request is first turned into a MessageEntryItem stamped with the
 * current time and passed through formatMessage. The string that comes back becomes the dialog id
 * used for display, for the pending registry and for dismissal. When the device is unlocked the
 * dialog is shown right away; when it is locked, sendMessageBox stores the listener under that id
 * in the pending registry instead. Dismissing a dialog removes it from the formatter and sends a
 * DIALOG_DISMISSED message carrying the id on the bus.
 */
package app.messagebox;

import app.dialog.ButtonSet;
import app.dialog.MessageBoxParams;

import messagebus.RegistryQualifier;
import app.messagebox.listener.MessageBoxListener;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;

import app.messages.MessageFormatter;

import app.modal.ModalDisplayer;

import app.util2.Registry;

import com.google.inject.Inject;

import commands.MessageBoxNotifier;

import java.util.Date;

import net.quaritor.mobicontrol.appcontrol.LockScreen;
import net.quaritor.mobicontrol.modalactivity.ModalDialog;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMessageBoxManager implements MessageBoxManager {
    private static final Logger logger = LoggerFactory.getLogger(DefaultMessageBoxManager.class);

    private final MessageFormatter formatter;
    private final LockScreen lockScreen;
    private final MessageBoxNotifier store;
    private final ModalDisplayer modalDisplayer;
    /**
     * Holds the listeners of dialogs sent while the screen was locked, keyed by dialog id.
     */
    private final Registry<MessageBoxListener> pendingQueue;
    private final MessageBus eventBus;

    @Inject
    public DefaultMessageBoxManager(
            MessageFormatter formatter,
            LockScreen lockScreen,
            MessageBoxNotifier store,
            ModalDisplayer modalDisplayer,
            @RegistryQualifier Registry pendingQueue,
            MessageBus eventBus
    ) {
        this.formatter = formatter;
        this.lockScreen = lockScreen;
        this.store = store;
        this.modalDisplayer = modalDisplayer;
        this.pendingQueue = pendingQueue;
        this.eventBus = eventBus;
    }

    /**
     * The default response is the button set's id, except for CUSTOM buttons, where the serialized
     * choices take its place; the unlocked flag and the creation time are stored with the entry.
     */
    private static MessageEntryItem toEntryItem(MessageBoxParams params, boolean unlocked) {
        String defaultResponse = params.getButtons().getId();

        if (params.getButtons() == ButtonSet.CUSTOM) {
            defaultResponse = params.serializeChoices();
        }

        return new MessageEntryItem(
                params.getMessage(),
                params.getTitle(),
                new Date(),
                unlocked,
                params.getTimeout(),
                defaultResponse,
                params.getIcon().getId(),
                params.isCancelable(),
                params.getDetails()
        );
    }

    /**
     * Urgent message types notify the store before formatting; both send methods pass through
     * here, but createModal does not, so it never triggers that notification.
     */
    private String formatEntry(MessageBoxParams params, boolean unlocked) {
        store.notifyIfUrgent(params.getMessageType());
        return formatMessage(toEntryItem(params, unlocked));
    }

    @Override
    public void dismissDialog(String dialogId) {
        // The dialog is removed from the formatter first, and only then is the dismissal
        // announced, with the id under the dialogId key.
        formatter.removeDialog(dialogId);

        MessageBundle bundle = new MessageBundle();
        bundle.putString("dialogId", dialogId);

        Message2 message = new Message2("net.quaritor.mobicontrol.DIALOG_DISMISSED", null, bundle);
        eventBus.send(message);

        logger.debug("dismiss dialog");
    }

    @Override
    public void displayDialog(MessageBoxParams params, MessageBoxListener listener, String dialogId) {
        modalDisplayer.showDialog(params, listener, dialogId);
    }

    @Override
    public ModalDialog createModalActivity(MessageBoxParams params, String dialogId) {
        return modalDisplayer.createActivity(params, dialogId);
    }

    @Override
    public ModalDialog createModal(MessageBoxParams params) {
        // The id comes straight from formatMessage, with no urgency notification; the lock state
        // is only recorded in the entry, and the modal is created whatever that state is.
        String dialogId = formatMessage(toEntryItem(params, lockScreen.isUnlocked()));
        return createModalActivity(params, dialogId);
    }

    @Override
    public String formatMessage(MessageEntryItem messageEntry) {
        return formatter.format(messageEntry);
    }

    @Override
    public String sendMessageBox(MessageBoxParams params, MessageBoxListener listener) {
        logger.debug("Sending message box: {}", params);
        // The lock state is read once and used both for the entry and for the branch below, so the
        // two cannot disagree if the screen unlocks in between.
        boolean isUnlocked = lockScreen.isUnlocked();
        String idString = formatEntry(params, isUnlocked);

        String dialogId;

        if (isUnlocked) {
            displayDialog(params, listener, idString);
            dialogId = idString;
        } else {
            dialogId = idString;
            // While the screen is locked nothing is displayed; the listener is kept in the pending
            // registry under the same id that is returned.
            pendingQueue.register(dialogId, listener);
        }

        return dialogId;
    }

    @Override
    public String sendMessageBoxIfUnlocked(MessageBoxParams params) {
        logger.debug("Sending message box: {}", params);
        boolean isUnlocked = lockScreen.isUnlocked();
        String dialogId = formatEntry(params, isUnlocked);

        // The modal is created only when unlocked, and the returned ModalDialog is discarded; the
        // id is returned either way, and when locked no listener is registered.
        if (isUnlocked) {
            createModalActivity(params, dialogId);
        }

        return dialogId;
    }
}

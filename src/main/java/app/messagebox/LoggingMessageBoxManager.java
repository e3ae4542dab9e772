/*
 * Message box manager that behaves like DefaultMessageBoxManager but also hands every entry to
 * messageLogger.showMessage before the normal formatting. Because the base class sends each dialog
 * id through formatMessage, both send methods and createModal are covered, including calls made
 * while the screen is locked.
 */
package app.messagebox;

import agent.messaging.CopeAgentManager;

import app.messagebus.MessageBus;

import app.messages.MessageFormatter;

import app.modal.ModalDisplayer;

import app.util2.Registry;

import com.google.inject.Inject;

import commands.MessageBoxNotifier;

import net.quaritor.mobicontrol.appcontrol.LockScreen;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

public class LoggingMessageBoxManager extends DefaultMessageBoxManager {
    private final CopeAgentManager messageLogger;

    @Inject
    public LoggingMessageBoxManager(
            MessageFormatter formatter,
            LockScreen lockScreen,
            MessageBoxNotifier store,
            ModalDisplayer modalDisplayer,
            Registry pendingQueue,
            CopeAgentManager messageLogger,
            MessageBus eventBus
    ) {
        super(formatter, lockScreen, store, modalDisplayer, pendingQueue, eventBus);
        this.messageLogger = messageLogger;
    }

    @Override
    public String formatMessage(MessageEntryItem entry) {
        // This call runs before formatting, so the entry is handed over even if the formatter then
        // throws.
        messageLogger.showMessage(entry);
        return super.formatMessage(entry);
    }
}

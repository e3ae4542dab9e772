package email.pending;

import app.notification.PolicyMessageBus;

import app.email.EmailAccount2;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import email.exchange.ExchangeAccount2;

import strings.StringRetriever;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Front for email pending actions. Reads and adds go through a per-family handler, while clearing
 * and removal go straight to the PolicyMessageBus store.
 */
public class EmailPendingActionManager {
    public static final String EMAIL_SETTINGS_ID = "emailSettingsId";

    private final PolicyMessageBus pendingActionStore;
    private final IxneRioPendingActionHandler ixneRioHandler;
    private final ExchangePendingActionHandler exchangeHandler;

    @Inject
    public EmailPendingActionManager(PendingActionManager pendingActionManager,
                                     PolicyMessageBus pendingActionStore,
                                     StringRetriever messages) {
        this.pendingActionStore = pendingActionStore;
        // Both handlers share one PendingActionManager, so each sees the other's stored actions.
        ixneRioHandler = new IxneRioPendingActionHandler(pendingActionManager, messages);
        exchangeHandler = new ExchangePendingActionHandler(pendingActionManager, messages);
    }

    /**
     * Every value must be an ExchangeAccount2, or the cast throws ClassCastException. Returns null
     * when no account has this id.
     */
    private static ExchangeAccount2 findSettingsById(String id, Collection<EmailAccount2> emailSettings) {
        for (EmailAccount2 account : emailSettings) {
            final ExchangeAccount2 exchangeAccount = (ExchangeAccount2) account;
            if (exchangeAccount.getId().equals(id)) {
                return exchangeAccount;
            }
        }
        return null;
    }

    /**
     * Adds the email pending action.
     *
     * @param emailNotificationType type id
     * @param emailAccount          email configuration
     */
    public void addAction(EmailNotificationType emailNotificationType, EmailAccount2 emailAccount) {
        getHandler(emailNotificationType).addAction(emailAccount);
    }

    public void addPendingAction(EmailNotificationType emailNotificationType, PendingAction pendingAction) {
        getHandler(emailNotificationType).addPendingAction(pendingAction);
    }

    protected PendingActionHandler getHandler(EmailNotificationType emailNotificationType) {
        // Every type other than POP_IMAP goes to the Exchange handler, including all Gmail ones.
        return emailNotificationType == EmailNotificationType.POP_IMAP ? ixneRioHandler : exchangeHandler;
    }

    /**
     * Gets the email pending actions. Only pending actions for a specific email type are fetched.
     *
     * @param emailNotificationType type id
     * @return the list of pending actions
     */
    public List<PendingAction> getActions(EmailNotificationType emailNotificationType) {
        // The handler does not filter by itself. The type's own PendingActionType limits the
        // result, so GMAIL and EXCHANGE lists stay apart.
        return getHandler(emailNotificationType).getActions(emailNotificationType.getPendingActionType());
    }

    public void clearActions(EmailNotificationType type) {
        pendingActionStore.removeAll(type.getPendingActionType());
    }

    /**
     * Deletes the pending action from
     * the pending action storage.
     *
     * @param uuid email configuration id
     */
    public void removeAction(String uuid) {
        pendingActionStore.remove(uuid);
    }

    /**
     * Deletes the stale pending actions.
     * <p>
     * This function deletes all pending actions of type <tt>type</tt>
     * that exist in the pending action storage but do not have their email
     * configurations in <tt>emailSettings</tt>.
     * </p>
     *
     * @param type          email pending action type
     * @param emailSettings all email configurations
     */
    public void removeStaleActions(EmailNotificationType type, Map<String, EmailAccount2> emailSettings) {
        final List<PendingAction> allActions = getHandler(type).getActions(type.getPendingActionType());
        for (PendingAction action : allActions) {

            String emailAccountId = null;
            Object foundEmailSettings = null;

            // Exchange and Gmail actions are matched against account ids among the map values, and
            // POP_IMAP actions against the map keys. GMAIL_START_REMOVAL is matched like the other
            // Gmail types.
            switch (type) {

                case EXCHANGE:
                case GMAIL:
                case GMAIL_START:
                case GMAIL_START_REMOVAL:
                    emailAccountId = action.getId();
                    foundEmailSettings = findSettingsById(emailAccountId, emailSettings.values());
                    break;

                case POP_IMAP:
                    emailAccountId = action.getId();
                    foundEmailSettings = emailSettings.get(emailAccountId);
                    break;

                default:
                    throw new IllegalArgumentException("Unrecognized email notification type: " + type);
            }

            // An action without an id is left in the store.
            if (emailAccountId != null && foundEmailSettings == null) {
                pendingActionStore.remove(emailAccountId);
            }
        }
    }

    public void setActionEnabled(String id, EmailNotificationType emailType, boolean enabled) {
        getHandler(emailType).setActionEnabled(id, emailType.getPendingActionType(), enabled);
    }
}

/*
 * Maps email account types to the pending action types used for their pending actions; each
 * constant holds one PendingActionType, which getPendingActionType returns.
 */
package email.pending;

import email.EmailType;

import app.pending.PendingActionType;

/**
 * Email types supported by pending action interfaces.
 */
public enum EmailNotificationType {

    POP_IMAP(PendingActionType.EMAIL),
    EXCHANGE(PendingActionType.EAS),
    GMAIL(PendingActionType.EAS_GMAIL),
    GMAIL_START(PendingActionType.EAS_GMAIL_START),
    GMAIL_START_REMOVAL(PendingActionType.EAS_GMAIL_START_REMOVAL);

    private final PendingActionType type;

    EmailNotificationType(PendingActionType pendingActionType) {
        type = pendingActionType;
    }

    /**
     * Only EXCHANGE and GMAIL map to their own constants. Every other EmailType falls to POP_IMAP,
     * so GMAIL_START and GMAIL_START_REMOVAL never come from here.
     */
    public static EmailNotificationType from(EmailType emailType) {
        switch (emailType) {
            case EXCHANGE:
                return EXCHANGE;

            case GMAIL:
                return GMAIL;

            default:
                return POP_IMAP;
        }
    }

    public PendingActionType getPendingActionType() {
        return type;
    }
}

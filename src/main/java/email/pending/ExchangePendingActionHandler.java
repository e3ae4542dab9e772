/*
 * Turns an account into a pending action that carries a policy message. createAction casts the
 * account to AccountIdentity, builds a label from its address or display name, and tags the action
 * with the account id. createPolicyMessage places the account in a message bundle for the
 * processor.
 */
package email.pending;

import app.util2.StringUtils;

import email.EmailType;

import app.email.EmailAccount2;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import email.exchange.AccountIdentity;

import strings.StringKey;
import strings.StringRetriever;

class ExchangePendingActionHandler extends PendingActionHandler {

    private final StringRetriever messages;

    public ExchangePendingActionHandler(PendingActionManager pendingActionManager, StringRetriever messages) {
        super(pendingActionManager);
        this.messages = messages;
    }

    /**
     * Only GMAIL accounts get EAS_GMAIL; any other type gets EAS.
     */
    private static PendingActionType toEmailType(EmailType type) {
        return type == EmailType.GMAIL ? PendingActionType.EAS_GMAIL : PendingActionType.EAS;
    }

    @Override
    protected PendingAction createAction(EmailAccount2 emailAccount) {
        Message2 policyMessage = createPolicyMessage(emailAccount);

        // The account must be an AccountIdentity, or this cast throws ClassCastException.
        final AccountIdentity easAccount = (AccountIdentity) emailAccount;

        String userName;
        if (StringUtils.isEmpty(easAccount.getDisplayName())) {
            userName = messages.getString(StringKey.EXCHANGE_DESC_EMAIL_NAME_UNKNOWN);
        } else {
            userName = messages.getFormattedString(StringKey.EXCHANGE_DESC_EMAIL_UNKNOWN, easAccount.getDisplayName());
        }

        // When the email address is empty, the name label chosen above stands in for it.
        String address = !StringUtils.isEmpty(easAccount.getEmailAddress()) ? easAccount.getEmailAddress() : userName;

        PendingAction pendingAction = new PendingAction(toEmailType(emailAccount.getType()),
                messages.getString(StringKey.PENDING_EAS_POLICY),
                messages.getString(StringKey.PENDING_EAS_POLICY_DESCR) + " " + address + "{" + ((AccountIdentity) emailAccount).getId() + "}",
                policyMessage);
        pendingAction.setId(((AccountIdentity) emailAccount).getId());
        return pendingAction;
    }

    @Override
    protected Message2 createPolicyMessage(Object data) {
        MessageBundle bundle = new MessageBundle();
        bundle.put("eas", data);
        bundle.putString("notify", "net.quaritor.mobicontrol.eas.Processor");

        return new Message2("net.quaritor.mobicontrol.policy.messagebus.pending.EAS", "apply", bundle);
    }
}

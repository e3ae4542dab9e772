/*
 * Builds EMAIL pending actions. createAction casts the account to the emailconfig EmailAccount2
 * subtype, labels it by its address or by its protocol name, and sets the action id to the account
 * id. It attaches the policy message from createPolicyMessage, which puts the account under the
 * settings key.
 */
package email.pending;

import app.util2.StringUtils;

import app.email.EmailAccount2;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import strings.StringKey;
import strings.StringRetriever;

class IxneRioPendingActionHandler extends PendingActionHandler {

    private final StringRetriever messages;

    public IxneRioPendingActionHandler(PendingActionManager pendingActionManager, StringRetriever messages) {
        super(pendingActionManager);
        this.messages = messages;
    }

    @Override
    protected PendingAction createAction(EmailAccount2 emailAccount) {
        Message2 policyMessage = createPolicyMessage(emailAccount);
        final String protocol = emailAccount.getType().getDisplayName();

        // The account passed in must be the emailconfig subtype, or this cast throws
        // ClassCastException.
        final emailconfig.EmailAccount2 ixneRioAccount = (emailconfig.EmailAccount2) emailAccount;

        // An empty address is replaced by the unknown-address text, formatted with the protocol
        // display name.
        final String address = StringUtils.isEmpty(ixneRioAccount.getAddress())
                ? messages.getFormattedString(StringKey.EMAIL_DESC_EMAIL_UNKNOWN, protocol)
                : ixneRioAccount.getAddress();

        // The type is always EMAIL here, whatever the account's type, unlike the other handler,
        // which picks the type from the account.
        PendingAction pendingAction = new PendingAction(PendingActionType.EMAIL,
                messages.getString(StringKey.PENDING_EMAIL_POLICY),
                messages.getString(StringKey.PENDING_EMAIL_POLICY_DESCR) + " " + address + "{" + ixneRioAccount.getId() + "}",
                policyMessage);
        pendingAction.setId(ixneRioAccount.getId());
        return pendingAction;
    }

    @Override
    protected Message2 createPolicyMessage(Object data) {
        MessageBundle bundle = new MessageBundle();
        bundle.put("settings", data);
        bundle.putString("notify", "net.quaritor.mobicontrol.email.ixnerio.Processor");

        return new Message2("net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL", "apply", bundle);
    }
}

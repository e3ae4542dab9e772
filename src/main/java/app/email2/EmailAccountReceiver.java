package app.email2;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import net.quaritor.mobicontrol.Messages;

/**
 * The e-mail account events: an account processor announces that it created, updated or deleted a
 * native account ("create", "update", "delete") of one account section ("XEAS", "EmailConfig")
 * and its e-mail address, on the Samsung e-mail configuration topic that the account policies
 * (forwarding, HTML mail) hear: a subclass gets each event as the account's section and address.
 */
@Subscriber
public abstract class EmailAccountReceiver {

    public static Message2 createAccountEvent(String action, String type, String email) {
        MessageBundle data = new MessageBundle();
        data.putString("type", type);
        data.putString("email", email);
        return Message2.create(Messages.BroadcastAction2.SAMSUNG_EMAIL_CONFIGURED, action, data);
    }

    @Subscriptions(@Subscription(Messages.BroadcastAction2.SAMSUNG_EMAIL_CONFIGURED))
    public void onAccountEvent(Message2 message) {
        MessageBundle data = message.getExtras();
        EmailAccountData account = new EmailAccountData(data.getString("type"), data.getString("email"));
        String action = message.getAction();
        if ("create".equals(action)) {
            onAccountCreated(account);
        } else if ("update".equals(action)) {
            onAccountUpdated(account);
        } else if ("delete".equals(action)) {
            onAccountDeleted(account);
        }
    }

    protected abstract void onAccountCreated(EmailAccountData account);

    protected abstract void onAccountUpdated(EmailAccountData account);

    protected abstract void onAccountDeleted(EmailAccountData account);

    /** The account an event names: its section ("XEAS", "EmailConfig") and e-mail address. */
    public static final class EmailAccountData {
        private final String type;
        private final String email;

        public EmailAccountData(String type, String email) {
            this.type = type;
            this.email = email;
        }

        public String getType() {
            return type;
        }

        public String getEmail() {
            return email;
        }
    }
}

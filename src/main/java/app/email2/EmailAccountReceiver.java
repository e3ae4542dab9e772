package app.email2;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

import net.quaritor.mobicontrol.Messages;

/**
 * The e-mail account events: an account processor announces that it created, updated or deleted a
 * native account ("create", "update", "delete") of one account section ("XEAS", "EmailConfig")
 * and its e-mail address, on the Samsung e-mail configuration topic that the account policies
 * (forwarding, HTML mail) hear.
 */
public abstract class EmailAccountReceiver {

    public static Message2 createAccountEvent(String action, String type, String email) {
        MessageBundle data = new MessageBundle();
        data.putString("type", type);
        data.putString("email", email);
        return Message2.create(Messages.BroadcastAction2.SAMSUNG_EMAIL_CONFIGURED, action, data);
    }
}

/*
 * Subscribes a receiver to the password-policy-applied bus topic; receive neither reads the
 * message nor throws.
 */
package net.quaritor.mobicontrol.knox.smartcard;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions(@Subscription("net.quaritor.mobicontrol.password-policy-applied"))
public class KnoxPasswordPolicyListener implements MessageReceiver {

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // No action is taken for this message.
    }

}

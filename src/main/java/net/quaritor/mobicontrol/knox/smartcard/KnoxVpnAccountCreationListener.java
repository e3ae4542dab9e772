/*
 * Subscribes a receiver to the vpn-account-created bus topic; its receive method leaves every
 * message unread and never throws MessageDeliveryException.
 */
package net.quaritor.mobicontrol.knox.smartcard;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions(@Subscription("net.quaritor.mobicontrol.vpn-account-created"))
public class KnoxVpnAccountCreationListener implements MessageReceiver {

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // No action is taken for this message.
    }
}

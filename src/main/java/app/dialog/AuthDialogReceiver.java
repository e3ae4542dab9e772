/*
 * Turns message-bus notifications on one subscription into queued dialogs. The action of each
 * incoming message is used as a key into an injected map of dialogs, and the matching dialog is
 * enqueued with its manager.
 */
package app.dialog;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Singleton
@Subscriptions(@Subscription("net.quaritor.mobicontrol.auth.dialog"))
public class AuthDialogReceiver implements MessageReceiver {

    public static final String LDAP_AUTH_TYPE = "LDAP_AUTH";
    public static final String PASSWORD_AUTH_TYPE = "PASSWORD_AUTH";

    private final Map<String, ModalDialog> handlers;

    @Inject
    public AuthDialogReceiver(Map<String, ModalDialog> handlers) {
        this.handlers = handlers;
    }

    @Override
    public void receive(Message2 message) {
        // Actions with no entry in the map are ignored silently.
        if (handlers.containsKey(message.getAction())) {
            handlers.get(message.getAction()).enqueue();
        }
    }

}

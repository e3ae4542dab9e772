/*
 * Listens on the message bus for the provisioning-complete message and, when the token manager
 * reports that provisioning is required, has it provision a password reset token.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Subscribes this receiver to the one destination that receive() checks for below.
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")
})
public class Afw80PasswordResetTokenListener implements MessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw80PasswordResetTokenListener.class);

    private final PasswordResetTokenManager tokenManager;

    @Inject
    public Afw80PasswordResetTokenListener(final PasswordResetTokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    private void onAgentProvisioned() {
        // Provisioning is skipped whenever the manager reports it is not required, so repeated
        // messages do not force a new token.
        if (tokenManager.isTokenProvisioningRequired()) {
            LOGGER.debug("Agent is provisioned/started. The provisioned token is empty");
            tokenManager.provisionResetToken();
        }
    }

    @Override
    public void receive(final Message2 message) {
        // Every delivered message is logged, including any this receiver ignores.
        LOGGER.debug("Message received {}", message.getDestination());
        if (message.isDestination("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")) {
            onAgentProvisioned();
        }
    }
}

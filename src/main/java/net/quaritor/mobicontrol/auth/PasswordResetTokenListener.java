/*
 * Drives the reset token lifecycle from message bus events. Provisioning completion, post startup
 * and license ready sync the stored token and provision a new one when required or inactive. The
 * device ready event provisions an inactive token and, if that succeeds, shows a notification
 * asking to activate it. The activated message, which PasswordResetTokenFragment sends, removes
 * that notification. A SecurityException from any handler is rethrown as MessageDeliveryException.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Main entry point for starting the password reset token
 */
@Subscriptions(
        {
                @Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"),
                @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
                @Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
                @Subscription("net.quaritor.mobicontrol.auth.PENDING_ACTION_PASSWORD_RESET_TOKEN_ACTIVATED"),
                @Subscription("net.quaritor.mobicontrol.samsung.license.READY")
        })
public class PasswordResetTokenListener implements MessageReceiver{
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordResetTokenListener.class);

    private final PasswordResetTokenNotificationManager tokenNotificationManager;
    private final PasswordResetTokenManager tokenManager;


    @Inject
    public PasswordResetTokenListener(PasswordResetTokenNotificationManager tokenNotificationManager, PasswordResetTokenManager tokenManager) {
        this.tokenNotificationManager = tokenNotificationManager;
        this.tokenManager = tokenManager;
    }

    // The notification is shown only when activation is available. Otherwise an error is logged
    // and nothing is shown.
    private void displayConfirmResetPasswordTokenPendingAction()
    {
        if(tokenManager.isTokenActivationAvailable()) {
            tokenNotificationManager.showResetTokenNotification();
        } else {
            LOGGER.error("We should never be here: Token does not require activation if the device is not secured.");
        }
    }

    private void onAgentEnrolled()
    {
        // Nothing happens for an active token. The notification appears only when
        // provisionResetToken returns true.
        if(tokenManager.isTokenNotActive())
        {
            LOGGER.debug("Agent is enrolled. The provisioned token is not active");
            if(tokenManager.provisionResetToken()) {
                displayConfirmResetPasswordTokenPendingAction();
            }
        }
    }

    private void onTokenActivated()
    {
        LOGGER.debug("Token is activated. Remove the pending action");
        tokenNotificationManager.removeResetTokenNotification();
    }

    protected void onAgentProvisioned()
    {
        // Device storage is synced on every such event before the provisioning check. The
        // provisioning result is ignored here, so this path never shows the notification.
        tokenManager.updateTokenInDeviceStorageIfRequired();
        if(tokenManager.isTokenProvisioningRequired()|| tokenManager.isTokenNotActive())
        {
            LOGGER.debug("Agent is provisioned/started. The provisioned token is empty");
            tokenManager.provisionResetToken();
        }
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        LOGGER.debug("Message received {}", message.getData());
        try {
            // Each of the five subscribed actions maps to one branch. Any other action falls
            // through with no effect.
            if (message.hasAction("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE") ||
                message.hasAction("net.quaritor.mobicontrol.lifecycle.post_startup")            ||
                message.hasAction("net.quaritor.mobicontrol.samsung.license.READY")) {

                onAgentProvisioned();

            }
            else if (message.hasAction("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
            {
                onAgentEnrolled();
            }
            else if (message.hasAction("net.quaritor.mobicontrol.auth.PENDING_ACTION_PASSWORD_RESET_TOKEN_ACTIVATED"))
            {
               onTokenActivated();
            }
        } catch (SecurityException ex) {
            throw new MessageDeliveryException(ex);
        }
    }
}

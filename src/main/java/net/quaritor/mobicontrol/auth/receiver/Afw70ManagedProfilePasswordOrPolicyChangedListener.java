/*
 * Extends the base password listener to also handle the managed-profile policy-applied and
 * policy-cleared messages. The base onReceive runs first for every message, so the base handling
 * still happens, and then the profile destinations are checked here. On apply, success is reported
 * only when the notification manager finds the policy compliant. On clear, the manager is told
 * with false and success is reported unconditionally.
 */
package net.quaritor.mobicontrol.auth.receiver;

import net.quaritor.mobicontrol.auth.PasswordPolicyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.profile.password-policy-applied"),
        @Subscription("net.quaritor.mobicontrol.profile.password-policy-cleared")
})
public class Afw70ManagedProfilePasswordOrPolicyChangedListener extends PasswordOrPolicyChangedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw70ManagedProfilePasswordOrPolicyChangedListener.class);

    @Override
    protected void onReceive(Message2 message) {
        super.onReceive(message);
        if (message.isSameDestination("net.quaritor.mobicontrol.profile.password-policy-applied")) {
            try {
                // This asks the notification manager directly, without the base class's lockdown
                // auth policy check, so profile compliance is judged even when that policy is
                // enabled.
                boolean isPolicyCompliant = getPolicyNotificationManager().checkPolicyCompliance();
                LOGGER.debug("Receive message: {}, isPolicyCompliant: {}", message, isPolicyCompliant);
                if (isPolicyCompliant) {
                    updatePasswordPolicyStatusSuccess();
                }
            } catch (PasswordPolicyException e) {
                // On failure nothing is sent on the bus, so no success status goes out for this
                // apply.
                LOGGER.error("Exception ", e);
            }
        } else if (message.isSameDestination("net.quaritor.mobicontrol.profile.password-policy-cleared")) {
            getPolicyNotificationManager().passwordCleared(false);
            updatePasswordPolicyStatusSuccess();
        }
    }
}

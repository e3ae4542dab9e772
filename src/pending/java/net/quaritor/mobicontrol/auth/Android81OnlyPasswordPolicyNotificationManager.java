/*
 * Extends the base password-policy notification manager for the admin-enabled and password-set
 * messages. On a password-set message it first asks the helper to clear the cached password policy
 * if the policy was changed manually. It then passes every message, of either kind, to the base
 * receive. The helper therefore runs before the base handling of the same message.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscription;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscriptions;

/**
 * Class responsible for updating password policy notification and clear password policy cache in case the policy changed
 * manually.
 */
@Subscriptions({
        // Both actions reach receive; only the password-set action gets extra handling here.
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET")
})
public final class Android81OnlyPasswordPolicyNotificationManager extends PasswordPolicyNotificationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(Android81OnlyPasswordPolicyNotificationManager.class);

    private static final String METHOD_BEGIN_LOG = "begin";
    private static final String METHOD_END_LOG = "end";

    private final Android81OnlyPasswordPolicyNotificationManagerHelper helper;

    @Inject
    public Android81OnlyPasswordPolicyNotificationManager(final Context context,
                                                          final MessageBus messageBus,
                                                          final PasswordPolicyProcessor passwordPolicyProcessor,
                                                          final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker,
                                                          final PendingActionManager pendingActionManager,
                                                          final Android81OnlyPasswordPolicyNotificationManagerHelper helper) {
        super(context, messageBus, passwordPolicyProcessor, activePasswordSufficiencyChecker, pendingActionManager);
        this.helper = helper;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        LOGGER.debug(METHOD_BEGIN_LOG);
        String action = message.getAction();
        // Calling equals on the constant keeps a null action from throwing.
        if ("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET".equals(action)) {
            // The manager passes itself to the helper.
            helper.clearPasswordPolicyPreferenceIfChangedManually(this);
        }
        // Admin-enabled messages come straight here, and password-set messages come here after the
        // helper has run.
        super.receive(message);
        LOGGER.debug(METHOD_END_LOG);
    }
}

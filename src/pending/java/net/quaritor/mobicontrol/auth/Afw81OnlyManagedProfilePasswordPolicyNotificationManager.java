/*
 * Android 8.1 managed-profile notification manager that adds one step to message handling. When
 * the password-set message arrives, it first passes itself to the helper's
 * clearPasswordPolicyPreferenceIfChangedManually. It then lets the 7.0 base class handle the
 * message. The admin-enabled message goes straight to the base class.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import app.schedule.SystemClock2;

import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Android 8.1 specific password policy notification manager.
 */
@Subscriptions({
        // Only these two destinations reach receive(), and only the password-set one triggers the
        // extra helper step.
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET") })
public final class Afw81OnlyManagedProfilePasswordPolicyNotificationManager extends Afw70ManagedProfilePasswordPolicyNotificationManager {
    // Log markers written at the start and end of receive().
    private static final String METHOD_BEGIN_LOG = "begin";
    private static final String METHOD_END_LOG = "end";

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw81OnlyManagedProfilePasswordPolicyNotificationManager.class);

    // Helper invoked with this manager on password-set messages.
    private final Android81OnlyPasswordPolicyNotificationManagerHelper helper;

    @Inject
    public Afw81OnlyManagedProfilePasswordPolicyNotificationManager(Context context, MessageBus messageBus,
                                                                    ProfilePasswordPolicyProcessor profilePasswordPolicyProcessor,
                                                                    PasswordPolicyProcessor passwordPolicyProcessor,
                                                                    PendingActionManager pendingActionManager,
                                                                    ProfilePasswordPolicyManager profilePasswordPolicyManager,
                                                                    ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker,
                                                                    ProfileActivePasswordSufficiencyChecker profileActivePasswordSufficiencyChecker,
                                                                    SystemClock2 timeService,
                                                                    Android81OnlyPasswordPolicyNotificationManagerHelper helper) {
        super(context, messageBus, profilePasswordPolicyProcessor, passwordPolicyProcessor,
                pendingActionManager, profilePasswordPolicyManager, activePasswordSufficiencyChecker,
                profileActivePasswordSufficiencyChecker, timeService);
        this.helper = helper;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        LOGGER.debug(METHOD_BEGIN_LOG);
        // The constant-first equals cannot throw a NullPointerException when the destination is
        // null.
        if ("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET".equals(message.getDestination())) {
            // Runs before super.receive, so the base class handles the message after the helper's
            // step; an exception here skips the base handling and the end log.
            helper.clearPasswordPolicyPreferenceIfChangedManually(this);
        }
        // Called for every message, including admin-enabled.
        super.receive(message);
        LOGGER.debug(METHOD_END_LOG);
    }
}

/*
 * Android 9 password policy notification manager that leaves the admin-enabled and password-set
 * messages to the base class and changes the compliance check. Compliance is decided by the
 * password policy processor. When the processor reports the active password sufficient, the
 * certificate restore enforcement flag is cleared.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import certificate.CertificateRestorePreference;

import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Both destinations are delivered to receive(), which leaves their handling to the base class.
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET") })
public class Afw90PasswordPolicyNotificationManager extends PasswordPolicyNotificationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw90PasswordPolicyNotificationManager.class);

    private final PasswordPolicyProcessor passwordPolicyProcessor;
    // Holds the certificate restore flag; this class only ever clears it.
    private final CertificateRestorePreference afwCertificatesRestoreFlagStorage;

    @Inject
    public Afw90PasswordPolicyNotificationManager(Context context,
                                                  MessageBus messageBus,
                                                  PasswordPolicyProcessor passwordPolicyProcessor,
                                                  PendingActionManager pendingActionManager,
                                                  ActivePasswordSufficiencyChecker passwordPolicyManager,
                                                  CertificateRestorePreference afwCertificatesRestoreFlagStorage) {
        super(context, messageBus, passwordPolicyProcessor, passwordPolicyManager, pendingActionManager);

        this.passwordPolicyProcessor = passwordPolicyProcessor;
        this.afwCertificatesRestoreFlagStorage = afwCertificatesRestoreFlagStorage;
    }

    @Override
    public boolean checkPolicyCompliance() throws PasswordPolicyException {
        // The base check still runs, but its result is overwritten on the next line, so the
        // returned value depends only on the processor.
        boolean isPasswordComplying = super.checkPolicyCompliance();
        // A PasswordPolicyException from either call propagates before the flag is touched.
        isPasswordComplying = passwordPolicyProcessor.isActivePasswordSufficient();

        LOGGER.debug("begin, password sufficient? {}", isPasswordComplying);
        if (isPasswordComplying) {
            // Cleared only on success; an insufficient password leaves the flag as it was.
            afwCertificatesRestoreFlagStorage.setRestoreEnforced(false);
        }

        LOGGER.debug("end");

        return isPasswordComplying;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        super.receive(message);
    }
}

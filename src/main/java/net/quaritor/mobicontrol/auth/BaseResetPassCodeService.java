/*
 * Resets the device password or PIN for ResetPassCodeService and leaves the platform call to
 * subclasses through resetPasswordInternal. doResetPassword takes one of two paths. A non-empty
 * password is set directly. An empty one is set while the default policy is in force, and the
 * policy that was active before is re-applied afterwards. A 100 ms sleep follows each policy or
 * password step, and a password-policy-applied message goes out on the bus when either path
 * finishes.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import audit.AuditSink;

import execution.Pipeline;

/**
 * Base Reset PIN/Password Service
 */
public abstract class BaseResetPassCodeService extends ResetPassCodeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseResetPassCodeService.class);

    /**
     * Kept in addition to the copy handed to the superclass so doResetPassword can publish its
     * completion message.
     */
    private final MessageBus messageBus;
    private final PasswordPolicyManager passwordPolicyManager;

    @Inject
    public BaseResetPassCodeService(MessageBus messageBus,
                                    AdminContext adminContext,
                                    Pipeline pipeline,
                                    PasswordPolicyManager passwordPolicyManager,
                                    AuditSink auditSink) {
        super(messageBus, adminContext, pipeline, auditSink);
        this.messageBus = messageBus;
        this.passwordPolicyManager = passwordPolicyManager;
    }

    private void applyPolicyWithDelay(PasswordPolicy policy) throws PasswordPolicyException {
        passwordPolicyManager.applyPolicy(policy);
        delayExecution();
    }

    /**
     * Pauses 100 ms between steps. On interrupt it restores the thread's interrupt flag before
     * throwing IllegalStateException, so callers higher up can still see the interruption.
     */
    private static void delayExecution() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private void resetToDefaults() throws PasswordPolicyException {
        PasswordPolicy emptyPolicy = passwordPolicyManager.createDefaultPolicy();
        passwordPolicyManager.applyPolicy(emptyPolicy);
    }

    /**
     * The complexity flag becomes the quality passed down: true gives 3, false gives 1. A
     * SecurityException or IllegalStateException from the subclass is logged and turned into
     * false. The sleep runs after the try, so an interrupt during it still escapes as
     * IllegalStateException.
     */
    private boolean setPasswordWithDelay(String passwordString, boolean isComplexPassword) {
        boolean isSuccess;
        int quality = isComplexPassword ? 3 : 1;

        try {
            isSuccess = resetPasswordInternal(passwordString, quality);
        } catch (SecurityException e) {
            LOGGER.error("Failed to reset password", e);
            isSuccess = false;
        } catch (IllegalStateException e) {
            LOGGER.warn("Device is not in valid status for changing password", e);
            isSuccess = false;
        }

        delayExecution();
        return isSuccess;
    }

    /**
     * Subclasses perform the actual reset and report success; quality arrives as 3 or 1.
     */
    abstract boolean resetPasswordInternal(String passwordString, int quality);

    @Override
    public boolean doResetPassword(String passwordString, boolean isComplexPassword) throws PasswordPolicyException {
        boolean isSuccess;

        // Order on the empty path matters: the active policy is read before resetToDefaults
        // replaces it, so it can be re-applied last. The three sleeps add 300 ms. A
        // PasswordPolicyException from either policy call escapes before the message is published.
        if (StringUtils.isEmpty(passwordString)) {
            PasswordPolicy existingPolicy = passwordPolicyManager.getActivePolicy();
            resetToDefaults();
            delayExecution();
            isSuccess = setPasswordWithDelay("", isComplexPassword);
            applyPolicyWithDelay(existingPolicy);
        } else {
            isSuccess = setPasswordWithDelay(passwordString, isComplexPassword);
        }

        messageBus.publish(Message2.create("net.quaritor.mobicontrol.password-policy-applied"));

        return isSuccess;
    }
}

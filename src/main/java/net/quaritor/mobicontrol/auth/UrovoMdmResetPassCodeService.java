/*
 * Resets the pass code on Urovo devices through the platform DeviceManager. resetPasswordInternal
 * first checks the new password against the active password policy and refuses it if the policy
 * cannot be read or the password fails. Only then does it clear the lock for an empty password or
 * save the new one. The second argument is not used.
 */
package net.quaritor.mobicontrol.auth;

import android.device.DeviceManager;

import com.google.inject.Inject;

import strings.StringRetriever;

import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import audit.AuditSink;

import execution.Pipeline;

/**
 * Urovo Mdm specific version of pass code reset service.
 */
public class UrovoMdmResetPassCodeService extends BaseResetPassCodeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(UrovoMdmResetPassCodeService.class);

    private final DeviceManager deviceManager;
    private final PasswordPolicyManager passwordPolicyManager;
    private final StringRetriever stringRetriever;

    @Inject
    public UrovoMdmResetPassCodeService(
            final MessageBus aMessageBus,
            final AdminContext aAdminContext,
            final Pipeline aPipeline,
            final PasswordPolicyManager aPasswordPolicyManager,
            final DeviceManager aDeviceManager,
            final StringRetriever aStringRetriever,
            final AuditSink aAuditSink) {
        super(aMessageBus, aAdminContext, aPipeline, aPasswordPolicyManager, aAuditSink);

        deviceManager = aDeviceManager;
        passwordPolicyManager = aPasswordPolicyManager;
        stringRetriever = aStringRetriever;
    }

    @Override
    boolean resetPasswordInternal(final String passwordToReset, final int ignored) {
        PasswordPolicy passwordPolicy;

        try {
            passwordPolicy = passwordPolicyManager.getActivePolicy();
        } catch (PasswordPolicyException e) {
            LOGGER.error("failed to get password policy", e);
            return false;
        }

        // A policy failure is logged with a readable reason from the string retriever and returns
        // false before the device is touched.
        PasswordPolicyResult result = passwordPolicy.testPassword(passwordToReset);

        if (!result.isSatisfactory()) {
            LOGGER.error("pass code doesn't qualify {}", result.getPasswordFailedReason(stringRetriever));
            return false;
        }

        try {
            // An empty password removes the lock instead of saving an empty one: "" calls
            // clearLock, while "1234" calls saveLockPassword("1234", 0).
            if (passwordToReset.length() == 0) {
                deviceManager.clearLock();
            } else {
                deviceManager.saveLockPassword(passwordToReset, 0);
            }
            return true;
        } catch (Exception e) { // NOSONAR
            LOGGER.error("failed to reset pass code", e);
        }

        return false;
    }
}

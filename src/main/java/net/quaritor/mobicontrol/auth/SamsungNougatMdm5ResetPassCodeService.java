/*
 * Resets the passcode on Samsung Nougat-era devices by delegating the actual reset to the Samsung
 * enterprise BasePasswordPolicy. Everything around the call, such as task execution and status
 * messaging, is left to the base reset service. This class uses
 * android.app.enterprise.BasePasswordPolicy, a different type from the Knox container policy bound
 * in the Pie core module.
 */
package net.quaritor.mobicontrol.auth;

import android.app.enterprise.BasePasswordPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;

import app.messagebus.MessageBus;

import audit.AuditSink;

import execution.Pipeline;

/**
 * Service to Reset PassCode on Samsung Android Nougat devices.
 */
public class SamsungNougatMdm5ResetPassCodeService extends BaseResetPassCodeService {

    private final BasePasswordPolicy basePasswordPolicy;

    @Inject
    public SamsungNougatMdm5ResetPassCodeService(MessageBus messageBus,
                                                 AdminContext adminContext,
                                                 Pipeline executionPipeline,
                                                 PasswordPolicyManager passwordPolicyManager,
                                                 BasePasswordPolicy basePasswordPolicy,
                                                 AuditSink auditLogger) {
        super(messageBus, adminContext, executionPipeline, passwordPolicyManager, auditLogger);

        this.basePasswordPolicy = basePasswordPolicy;
    }

    @Override
    boolean resetPasswordInternal(final String password, final int flags) {
        // The boolean returned by the Samsung policy is passed straight back as the reset outcome.
        // The flags are supplied unchanged by the base service.
        return basePasswordPolicy.resetPassword(password, flags);
    }
}

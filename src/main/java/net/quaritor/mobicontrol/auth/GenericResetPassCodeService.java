/*
 * Reset-passcode service whose only platform-specific step is the reset itself.
 * resetPasswordInternal hands the password and flags straight to
 * DevicePolicyManager.resetPassword, while the message bus, admin context, pipeline, policy
 * manager and audit sink go to the base class.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;

import app.messagebus.MessageBus;

import audit.AuditSink;

import execution.Pipeline;

public class GenericResetPassCodeService extends BaseResetPassCodeService {

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public GenericResetPassCodeService(MessageBus messageBus, AdminContext adminContext, Pipeline msgPipeline,
                                       PasswordPolicyManager passwordPolicyManager,
                                       DevicePolicyManager dpm, AuditSink auditSink) {
        super(messageBus, adminContext, msgPipeline, passwordPolicyManager, auditSink);
        this.devicePolicyManager = dpm;
    }

    @Override
    boolean resetPasswordInternal(String password, int flags) {
        // Returns the platform's result unchanged; runtime exceptions from this call are not
        // caught here.
        return devicePolicyManager.resetPassword(password, flags);
    }

}

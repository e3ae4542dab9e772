/*
 * Stands in for the password reset service on a device that cannot change its password:
 * construction passes every dependency to the parent unchanged, and each reset request only logs a
 * warning and reports failure.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import audit.AuditSink;

import execution.Pipeline;

public class NoopResetPassCodeService extends ResetPassCodeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(NoopResetPassCodeService.class);

    @Inject
    protected NoopResetPassCodeService(
            MessageBus messageBus, AdminContext adminContext, Pipeline pipeline, AuditSink auditSink) {
        super(messageBus, adminContext, pipeline, auditSink);
    }

    @Override
    public boolean doResetPassword(final String newPassword, final boolean isIgnorePolicyCheck) {
        LOGGER.warn("Cannot change password for current device");

        // The caller always gets false here, whatever password or policy-check flag it passed.
        return false;
    }
}

/*
 * Stands in for ResetPassCodeService in Direct Boot mode: doResetPassword logs at debug level,
 * leaves password policy untouched and reports failure.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import execution.Pipeline;

import audit.AuditSink;

/**
 * Implementation stub for {@link ResetPassCodeService} in Direct Boot mode
 */
public class DirectBootNoopResetPassCodeService extends ResetPassCodeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DirectBootNoopResetPassCodeService.class);

    @Inject
    protected DirectBootNoopResetPassCodeService(MessageBus messageBus,
                                                 AdminContext adminContext,
                                                 Pipeline pipeline,
                                                 AuditSink auditSink) {
        super(messageBus, adminContext, pipeline, auditSink);
    }

    /**
     * Returns false whatever the password or complexity flag, so callers see every reset as
     * unsuccessful.
     */
    @Override
    public boolean doResetPassword(String passwordString, boolean isComplexPassword) {

        LOGGER.debug("Reset password is not supported for this device");
        return false;
    }
}

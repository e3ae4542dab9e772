/*
 * Maps any EnrollmentException to a message dialog with the provisioningConfirm string id; the
 * exception's details are not used.
 */
package app.enrollment.mapper;

import app.auth2.EnrollmentException;
import app.provisioning.navigation.StringIds;

import errorhandling.ExceptionMapper;

import messagedialog.MessageDialogFragment;

public class ProvisioningConfirmMapper implements ExceptionMapper<EnrollmentException, MessageDialogFragment> {

    @Override
    public MessageDialogFragment handle(final EnrollmentException enrollmentException) {
        return MessageDialogFragment.create(StringIds.provisioningConfirm);
    }
}

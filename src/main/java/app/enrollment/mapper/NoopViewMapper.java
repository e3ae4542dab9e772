/*
 * Maps any IntegrityCheckException to a new CopeProvisioningFragment that takes no arguments,
 * ignoring the exception.
 */
package app.enrollment.mapper;

import app.auth2.IntegrityCheckException;

import cope.CopeProvisioningFragment;

import errorhandling.ExceptionMapper;

public class NoopViewMapper implements ExceptionMapper<IntegrityCheckException, CopeProvisioningFragment> {

    @Override
    public CopeProvisioningFragment handle(final IntegrityCheckException integrityCheckException) {
        return CopeProvisioningFragment.newInstance();
    }
}

/*
 * Turns an AuthToken into an AccountCreationFragment through the companion's fromToken, passing
 * only getToken().
 */
package app.enrollment.mapper;

import app.auth2.AuthToken;

import enrollment.restful.ui.AccountCreationFragment;

import errorhandling.ExceptionMapper;

public final class EnrollmentExceptionMapper implements ExceptionMapper<AuthToken, AccountCreationFragment> {

    @Override
    public AccountCreationFragment handle(AuthToken enrollmentException) {
        return AccountCreationFragment.Companion.fromToken(enrollmentException.getToken());
    }
}

/*
 * Turns a TokenExpiredException into a failed-status fragment showing the tokenExpired string id;
 * nothing from the exception is passed on.
 */
package app.enrollment.mapper;

import app.auth2.TokenExpiredException;
import app.provisioning.navigation.StringIds;

import enrollment10.TallaZoFailedStatusFragment;

import errorhandling.ExceptionMapper;

public class ErrorPageMapper implements ExceptionMapper<TokenExpiredException, TallaZoFailedStatusFragment> {

    @Override
    public TallaZoFailedStatusFragment handle(final TokenExpiredException tokenExpiredException) {
        return TallaZoFailedStatusFragment.newInstance(StringIds.tokenExpired);
    }
}

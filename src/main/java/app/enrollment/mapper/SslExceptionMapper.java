/*
 * Maps any SSLException, including subclasses, to a failed-status fragment showing sslError.
 */
package app.enrollment.mapper;

import javax.net.ssl.SSLException;

import app.provisioning.navigation.StringIds;

import enrollment10.TallaZoFailedStatusFragment;

import errorhandling.ExceptionMapper;

public class SslExceptionMapper implements ExceptionMapper<SSLException, TallaZoFailedStatusFragment> {

    @Override
    public TallaZoFailedStatusFragment handle(final SSLException sslException) {
        return TallaZoFailedStatusFragment.newInstance(StringIds.sslError);
    }
}

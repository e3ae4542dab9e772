/*
 * Maps a ConfigurationException to a failed-status fragment, handing handshake failures to the
 * injected SslExceptionMapper so they show the same sslError screen.
 */
package app.enrollment.mapper;

import com.google.inject.Inject;

import javax.net.ssl.SSLHandshakeException;

import app.error.ConfigurationException;
import app.provisioning.navigation.StringIds;

import enrollment10.TallaZoFailedStatusFragment;

import errorhandling.ExceptionMapper;

public class SslHandshakeErrorMapper implements ExceptionMapper<ConfigurationException, TallaZoFailedStatusFragment> {

    private final SslExceptionMapper sslExceptionMapper;

    @Inject
    public SslHandshakeErrorMapper(final SslExceptionMapper sslExceptionMapper) {
        this.sslExceptionMapper = sslExceptionMapper;
    }

    @Override
    public TallaZoFailedStatusFragment handle(final ConfigurationException configurationException) {
        // Only the direct cause is checked: a handshake exception wrapped one level deeper, or a
        // null cause, falls through to configurationError.
        if (configurationException.getCause() instanceof SSLHandshakeException) {
            return sslExceptionMapper.handle((SSLHandshakeException) configurationException.getCause());
        }
        return TallaZoFailedStatusFragment.newInstance(StringIds.configurationError);
    }
}

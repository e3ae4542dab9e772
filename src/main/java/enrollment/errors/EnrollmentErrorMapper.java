/*
 * Translates an enrollment failure into an EnrollmentResult code. An
 * app.errors.ConfigurationException gives ENROLLMENT_SERVICE_NOT_FOUND. A WrappedException whose
 * cause is an SSL handshake failure gives SSL_CONNECTION_ERROR. Every other throwable, null
 * included, gives ERROR.
 */
package enrollment.errors;

import app.error.ConfigurationException;
import app.errors.CommunicationException;
import app.errors.WrappedException;

import enrollment11.EnrollmentResult;

import javax.net.ssl.SSLHandshakeException;

public class EnrollmentErrorMapper
{
    private static boolean isSslHandshakeFailure(final Throwable e)
    {
        final Throwable cause = e.getCause();
        // The ternary yields the handshake exception or null and is only compared with null. It
        // looks at the direct cause, or at the cause of an imported
        // app.error.ConfigurationException cause, which is a different type from the one checked
        // in toErrorType. Deeper nesting is not found.
        return (cause instanceof SSLHandshakeException
            ? (SSLHandshakeException) cause
            : cause instanceof ConfigurationException && cause.getCause() instanceof SSLHandshakeException
                ? (SSLHandshakeException) cause.getCause()
                : null) != null;
    }

    public EnrollmentResult toErrorType(final Throwable e) {

        if (e instanceof app.errors.ConfigurationException) {
            return EnrollmentResult.ENROLLMENT_SERVICE_NOT_FOUND;
        }

        if (e instanceof WrappedException) {
            if (isSslHandshakeFailure(e)) {
                return EnrollmentResult.SSL_CONNECTION_ERROR;
            }
        } else if (e instanceof CommunicationException) {
            return EnrollmentResult.ERROR;
        }

        return EnrollmentResult.ERROR;
    }
}

/*
 * Builds an error DiscoveryResult that pairs an empty EnrollmentTarget with a code chosen from the
 * exception type. MessageException gives ERROR, StateException gives ENROLLMENT_RULE_INVALID, a
 * CauseException caused by an SSL handshake failure gives SSL_CONNECTION_ERROR, and anything else,
 * null included, gives ERROR.
 */
package enrollment.errors;

import app.errors.CauseException;
import app.errors.MessageException;
import app.errors.StateException;
import app.error.ConfigurationException;

import app.enrollment.discovery.TallaZoSotiServicesDiscoveryProcessor.DiscoveryResult;

import enrollment11.EnrollmentResult;
import enrollment11.EnrollmentTarget;

import javax.net.ssl.SSLHandshakeException;

public class EnrollmentErrorResultMapper {
    public DiscoveryResult toErrorResult(final Throwable e) {
        DiscoveryResult errorResult = null;
        // A new target with no entries and an empty string is built on each call and shared by
        // every branch.
        EnrollmentTarget emptyTarget = new EnrollmentTarget(new String[]{}, "");

        if (e instanceof MessageException) {
            errorResult = new DiscoveryResult(emptyTarget, EnrollmentResult.ERROR);
        } else if (e instanceof StateException) {
            errorResult = new DiscoveryResult(emptyTarget, EnrollmentResult.ENROLLMENT_RULE_INVALID);
        } else if (e instanceof CauseException) {
            final Throwable cause = e.getCause();
            // && binds tighter than ||, so this matches a direct handshake cause or an
            // app.error.ConfigurationException that wraps one.
            if (cause instanceof SSLHandshakeException || cause instanceof ConfigurationException && cause.getCause() instanceof SSLHandshakeException) {
                errorResult = new DiscoveryResult(emptyTarget, EnrollmentResult.SSL_CONNECTION_ERROR); }
        }

        // Reached by a CauseException with any other cause, and by types no branch checks.
        if (errorResult == null) {
            errorResult = new DiscoveryResult(emptyTarget, EnrollmentResult.ERROR);
        }

        return errorResult;
    }
}

/*
 * Turns a failed navigation to the new enrollment screen into an EnrollmentResult. It logs the
 * throwable, tells the ScreenManager to take the unsupported path, and then sorts the error into
 * an SSL failure or a generic error.
 */
package enrollment.screen;

import app.http.HttpClientException;

import enrollment11.EnrollmentResult;

import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NavigationErrorClassifier {
    private static final Logger logger = LoggerFactory.getLogger(NavigationErrorClassifier.class);
    public static final Companion companion = new Companion();

    public final EnrollmentResult classifyError(Throwable throwable, ScreenManager screenManager) {
        logger.info("Navigation to new enrollment failed because of the exception.", throwable);
        // Called before classification, so the unsupported redirect happens for every kind of
        // error.
        screenManager.redirectUnsupported();
        // An SSLHandshakeException, or an HttpClientException whose direct cause is one, gives
        // SSL_CONNECTION_ERROR; an HttpClientException caused by an IOException, or an SSL error
        // nested two levels deep, gives ERROR.
        return ((throwable instanceof SSLHandshakeException) || ((throwable instanceof HttpClientException) && (throwable.getCause() instanceof SSLHandshakeException))) ? EnrollmentResult.SSL_CONNECTION_ERROR : EnrollmentResult.ERROR;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

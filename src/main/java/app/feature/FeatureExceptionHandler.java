/*
 * Error handler that reports a FeatureException as an unsupported feature, using the name carried
 * by the exception. Any other throwable is ignored.
 */
package app.feature;

import com.google.inject.Inject;

import execution.ErrorHandler;

public class FeatureExceptionHandler implements ErrorHandler {

    private final FeatureNotSupportedHandler handler;

    @Inject
    public FeatureExceptionHandler(FeatureNotSupportedHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handleError(Throwable error) {
        // Only FeatureException and its subclasses are reported; FeatureNotSupportedException
        // extends MobiControlException directly and so is not matched here.
        if (error instanceof FeatureException) {
            FeatureException exception = (FeatureException) error;
            String featureName = exception.getFeatureName();
            handler.reportUnsupportedFeature(featureName);
        }
    }

}

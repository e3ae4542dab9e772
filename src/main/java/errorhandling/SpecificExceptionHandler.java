/*
 * Restricts the base handler to EnrollmentException and its subclasses, with mappers keyed by
 * those classes. It keeps the default error message for failures it cannot map.
 */
package errorhandling;

import java.util.Map;

import javax.inject.Inject;

import app.auth2.EnrollmentException;
import app.provisioning.navigation.RetainedInstanceFragment;

/**
 * Exception handler which can handle only {@link EnrollmentException}s.
 *
 */
public class SpecificExceptionHandler extends BaseExceptionHandler<EnrollmentException> {
    @Inject
    SpecificExceptionHandler(final Map<Class<? extends EnrollmentException>,
            ExceptionMapper<? extends EnrollmentException, ? extends RetainedInstanceFragment>> handlers) {
        super(handlers);
    }
}

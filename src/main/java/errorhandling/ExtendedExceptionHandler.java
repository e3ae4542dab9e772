package errorhandling;

import java.util.Map;

import javax.inject.Inject;

import app.auth2.EnrollmentException;
import app.provisioning.navigation.RetainedInstanceFragment;
import app.provisioning.navigation.StringIds;

/**
 * Exception handler which can handle only {@link EnrollmentException}s.
 * It uses its own default error message.
 *
 */
public class ExtendedExceptionHandler extends SpecificExceptionHandler {
    @Inject
    ExtendedExceptionHandler(final Map<Class<? extends EnrollmentException>,
            ExceptionMapper<? extends EnrollmentException, ? extends RetainedInstanceFragment>> handlers) {
        super(handlers);
    }

    /**
     * Only the fallback message changes; lookup and null handling are inherited, and mapped
     * responses don't use this code.
     */
    @Override
    int errorCode() {
        return StringIds.extendedErrorMessage;
    }
}

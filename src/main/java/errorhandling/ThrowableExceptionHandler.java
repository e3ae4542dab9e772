/*
 * Applies the base handler to any Throwable, using mappers keyed by throwable class and the
 * default error message when none applies.
 */
package errorhandling;

import java.util.Map;

import javax.inject.Inject;

import app.provisioning.navigation.RetainedInstanceFragment;

/**
 * Exception handler which can handle {@link Throwable}.
 *
 */
public class ThrowableExceptionHandler extends BaseExceptionHandler<Throwable> {
    @Inject
    ThrowableExceptionHandler(final Map<Class<? extends Throwable>,
            ExceptionMapper<? extends Throwable, ? extends RetainedInstanceFragment>> handlers) {
        super(handlers);
    }
}

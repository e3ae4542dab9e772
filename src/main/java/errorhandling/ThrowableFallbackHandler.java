/*
 * Handles any Throwable through mappers keyed by class, like ThrowableExceptionHandler, but its
 * fallback fragment shows the extended error message instead of the default one.
 */
package errorhandling;

import java.util.Map;

import javax.inject.Inject;

import app.provisioning.navigation.RetainedInstanceFragment;
import app.provisioning.navigation.StringIds;

/**
 * Exception handler which can handle {@link Throwable}.
 *
 */
public class ThrowableFallbackHandler extends BaseExceptionHandler<Throwable> {
    @Inject
    ThrowableFallbackHandler(final Map<Class<? extends Throwable>,
            ExceptionMapper<? extends Throwable, ? extends RetainedInstanceFragment>> handlers) {
        super(handlers);
    }

    @Override
    int errorCode() {
        return StringIds.extendedErrorMessage;
    }
}

/*
 * Maps a failure to a RetainedInstanceFragment by looking up a mapper for its runtime class in the
 * injected map. It falls back to a failed-status fragment when no mapper exists or the mapper
 * returns null. Subclasses change only the error code that fallback shows, by overriding
 * errorCode.
 */
package errorhandling;

import java.util.Map;

import javax.inject.Inject;

import app.provisioning.navigation.RetainedInstanceFragment;
import app.provisioning.navigation.StringIds;
import enrollment10.TallaZoFailedStatusFragment;

/**
 * Base exception handler implementation.
 *
 */
public abstract class BaseExceptionHandler<T extends Throwable> implements ExceptionHandler<T> {
    private final Map<Class<? extends T>, ExceptionMapper<? extends T, ? extends RetainedInstanceFragment>> handlers;

    @Inject
    BaseExceptionHandler(final Map<Class<? extends T>, ExceptionMapper<? extends T, ? extends RetainedInstanceFragment>> handlers) {
        this.handlers = handlers;
    }

    @Override
    public RetainedInstanceFragment handle(final T failure) {
        // The lookup uses the exact class, so a subclass of a mapped exception gets the default
        // response. failure must be non-null because getClass is called on it.
        final ExceptionMapper mapper = handlers.get(failure.getClass());
        if (mapper == null) {
            return defaultResponse();
        }
        final RetainedInstanceFragment response = mapper.handle(failure);
        if (response == null) {
            return defaultResponse();
        }
        return response;
    }

    @Override
    public RetainedInstanceFragment defaultResponse() {
        return TallaZoFailedStatusFragment.newInstance(errorCode());
    }

    int errorCode() {
        return StringIds.defaultErrorMessage;
    }
}

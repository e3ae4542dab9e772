/*
 * Dispatches an enrollment exception to the processor registered for its exact runtime class.
 * shouldRetry reports true only for exceptions that execute would dispatch, so callers can check
 * before calling execute.
 */
package enrollment.cycleprotection;

import com.google.inject.Inject;

import app.auth2.EnrollmentException;

import enrollment.model.EnrollmentModel;

import fetch.error.FetchException;

import java.util.Map;

import update.pipeline.UpdateProcessor;
import update.pipeline.UpdateRecoveryHandler;

import kotlin.coroutines.Continuation;

/**
 * The router to decide on what is needed to be done or redirected to based on an exception occurred.
 */
public final class EnrollmentExceptionRouter implements UpdateRecoveryHandler {

    private final Map<Class<? extends EnrollmentException>, UpdateProcessor> handlerMap;

    @Inject
    public EnrollmentExceptionRouter(Map<Class<? extends EnrollmentException>, UpdateProcessor> exceptionToHandlerMap) {
        handlerMap = exceptionToHandlerMap;
    }

    @Override
    public Object execute(EnrollmentException exception, EnrollmentModel.Builder builder, Continuation<? super EnrollmentModel.Builder> callback) throws FetchException {
        // The lookup uses the exact class, so a subclass of a registered exception finds no
        // handler.
        UpdateProcessor handler = handlerMap.get(exception.getClass());
        if (handler == null) {
            throw new IllegalArgumentException("Exception is not added as internal enrollment exception.");
        }

        return handler.execute(exception, builder, callback);
    }

    @Override
    public Object shouldRetry(Throwable throwable, Continuation<? super Boolean> continuation) {
        // Matches execute's lookup, so a true answer means execute finds a handler for that
        // exception.
        return Boolean.valueOf(throwable instanceof EnrollmentException && handlerMap.containsKey(throwable.getClass()));
    }
}

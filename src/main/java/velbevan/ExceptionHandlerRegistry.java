/*
 * Routes an enrollment exception to the UpdateProcessor that MigrationModule binds for its class
 * under ExceptionHandlerBinding. execute hands the exception and builder to that processor and
 * returns its coroutine result. shouldRetry tells whether such a processor exists.
 */
package velbevan;

import com.google.inject.Inject;

import java.util.Map;

import app.auth2.EnrollmentException;
import enrollment.model.EnrollmentModel;
import fetch.error.FetchException;
import kotlin.coroutines.Continuation;
import update.pipeline.UpdateProcessor;
import update.pipeline.UpdateRecoveryHandler;

public final class ExceptionHandlerRegistry implements UpdateRecoveryHandler {
    private final Map<Class<? extends EnrollmentException>, UpdateProcessor> handlersByType;

    @Inject
    public ExceptionHandlerRegistry(@ExceptionHandlerBinding Map<Class<? extends EnrollmentException>, UpdateProcessor> exceptionToHandlerMap){
        handlersByType = exceptionToHandlerMap;
    }
 
    @Override
    public Object execute(EnrollmentException exception, EnrollmentModel.Builder builder,
                          Continuation<? super EnrollmentModel.Builder> continuation) throws FetchException {
        // Lookup is by exact runtime class, so a subclass of a bound exception type has no handler
        // and throws IllegalArgumentException.
        UpdateProcessor handler = handlersByType.get(exception.getClass());
        if (handler == null) {
            throw new IllegalArgumentException("Exception is not added as internal enrollment exception.");
        }
        return handler.execute(exception, builder, continuation);
    }

    @Override
    public Object shouldRetry(Throwable throwable, Continuation<? super Boolean> continuation) {
        // The boolean is returned directly, which a suspending caller takes as an immediate
        // result; a throwable that is not an EnrollmentException always gives false.
        return throwable instanceof EnrollmentException && handlersByType.containsKey(throwable.getClass());
    }
}

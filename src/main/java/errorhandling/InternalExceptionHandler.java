package errorhandling;

import com.google.inject.Inject;

import java.util.Map;

import app.provisioning.navigation.RetainedInstanceFragment;

/**
 * The restful enrolment screen's view of a failure that is no enrolment exception (the screens'
 * "internal error" handler, ExceptionHandler&lt;Throwable&gt;): the mapper registered for the
 * failure's class, else the default failure view (written: the first commit's tree has no
 * BaseExceptionHandler for Throwable).
 */
public class InternalExceptionHandler extends BaseExceptionHandler<Throwable> {
    @Inject
    InternalExceptionHandler(final Map<Class<? extends Throwable>,
            ExceptionMapper<? extends Throwable, ? extends RetainedInstanceFragment>> handlers) {
        super(handlers);
    }
}

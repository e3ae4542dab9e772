package errorhandling;

import app.provisioning.navigation.RetainedInstanceFragment;

/**
 * Exception handler.
 *
 * @param <T> - type of exception.
 */
public interface ExceptionHandler<T extends Throwable> {
    /**
     * Handle specific exception.
     * @param failure exception
     * @return enrollment response
     */
    RetainedInstanceFragment handle(T failure);

    /**
     * Default response.
     * @return enrollment response
     */
    RetainedInstanceFragment defaultResponse();
}

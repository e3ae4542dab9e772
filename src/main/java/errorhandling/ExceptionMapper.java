package errorhandling;

import app.provisioning.navigation.RetainedInstanceFragment;

/**
 * Exception mapper.
 *
 * @param <E> - type of handling exception
 * @param <F> - type of response to be produced
 */
public interface ExceptionMapper<E extends Throwable, F extends RetainedInstanceFragment> {
    /**
     * Handle specific exception.
     * @param failure exception
     * @return response to be produced
     */
    F handle(E failure);
}

package app.function;

/**
 * Functional interface. Represents a function that takes 1 parameter, returns a
 * value and might throw an exception.
 *
 * @param <R>
 *            the type of the result
 * @param <P>
 *            the type of the parameter
 * @param <E>
 *            type of throwable
 */
public interface ThrowingFunction<R, P, E extends Exception> {

    /**
     * Unlike Function1, this may throw checked exceptions of type E to the caller.
     */
    R invoke(P i) throws E;

}

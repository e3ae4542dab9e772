package app.function;

/**
 * Functional void interface. Represents a function that takes 1 parameter, does
 * not return a value and might throw an exception.
 *
 * @param <P>
 *            the type of the paramater
 * @param <E>
 *            type of throwable
 */
public interface ThrowingConsumer<P, E extends Exception> {

    /**
     * The consumer form of ThrowingFunction: checked exceptions of type E reach the caller.
     */
    void accept(P i) throws E;

}

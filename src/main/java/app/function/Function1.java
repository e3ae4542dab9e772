package app.function;

/**
 * Functional interface. Represents a function that takes 1 parameter and
 * returns a non-void value.
 *
 * @param <R>
 *            the type of the result
 * @param <P>
 *            the type of the parameter
 */
public interface Function1<R, P> {

    /**
     * This is the only abstract method, so a lambda can implement the interface.
     */
    R invoke(P i);

}

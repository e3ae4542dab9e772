package app.function;

/**
 * Boolean function that takes 1 parameter.
 *
 * @param <P>
 *            the type of the parameter
 */
public interface Predicate2<P> extends Function1<Boolean, P> {

    /**
     * Each call returns a new instance that ignores its argument, null included, and always yields
     * false.
     */
    static <T> Predicate2<T> alwaysFalse() {
        return new Predicate2<T>() {
            @Override
            public Boolean invoke(T i) {
                return false;
            }
        };
    }

    @Override
    Boolean invoke(P i);

}

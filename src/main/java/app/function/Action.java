package app.function;

/**
 * Functional void parametrized interface implemented as abstract parametrized method.
 *
 * @param <P>
 *            the type of the paramater
 */
public abstract class Action<P> implements Function1<Void, P> {

    @Override
    public final Void invoke(P i) {
        // Always returns null, the only value of type Void, after accept has run.
        accept(i);
        return null;
    }

    public abstract void accept(P i);

}

package app.function;

/**
 * Functional void interface implemented as abstract non-parametrized method.
 */
public abstract class VoidAction extends Action<Void> {

    @Override
    public final void accept(Void i) {
        // The Void argument carries nothing and is ignored, so invoke(null) just calls run.
        run();
    }

    public abstract void run();

}

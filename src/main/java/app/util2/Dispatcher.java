package app.util2;

/**
 * Runs a piece of work in a chosen thread context.
 */
public interface Dispatcher {
    void dispatch(Runnable runnable);
}

/*
 * Declares a single operation that accepts a Runnable to run.
 */
package app.util2;

public interface RunnableExecutor {
    void execute(Runnable command);
}

/*
 * Gets the connected service through execute, or onFailure if binding failed.
 */
package app.control;

public interface ServiceCallback<T> {
    void execute(T t);

    void onFailure();
}

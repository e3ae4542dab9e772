/*
 * Two-method listener that a pipeline task calls once it finishes or fails.
 */
package execution;

public interface Callback<T> {

    void onSuccess(T t);

    void onFailure(Throwable throwable);
}

/*
 * Callback pair: onNext takes each value of type T, onError takes a failure.
 */
package app.provisioning.navigation;

public interface EnrollmentObserver<T> {
    void onNext(T t);

    void onError(Throwable th);
}

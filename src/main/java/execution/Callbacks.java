package execution;

/**
 * Utility class implementing common callback needs.
 */
public final class Callbacks {

    private Callbacks() {
    }

    /**
     * Provides a callback decorator that turns the decorated callback into a one shot callback that can be invoked only once.
     *
     * @param callback decorated callback.
     * @param <T> type of the callback.
     * @return one-shot callback that invokes decorated callback only first time when any of it's methods are called.
     */
    public static <T> Callback<T> wrapOnce(final Callback<T> callback) {
        return new Callback<T>() {
            // Guarded by the synchronized methods, so repeated or concurrent calls reach the
            // wrapped callback only once; a success after a failure is dropped, and the other way
            // round.
            private boolean called;

            @Override
            public synchronized void onFailure(final Throwable error) {
                if (!called) {
                    called = true;
                    callback.onFailure(error);
                }
            }

            @Override
            public synchronized void onSuccess(final T result) {
                if (!called) {
                    called = true;
                    callback.onSuccess(result);
                }
            }
        };
    }

    /**
     * Returns a do-nothing callback.
     *
     * @param <T> type of the callback.
     * @return do-nothing callback.
     */
    public static <T> Callback<T> noOp() {
        // Lets Pipeline.execute reuse submit when the caller ignores the result.
        return new Callback<T>() {
            @Override
            public void onFailure(final Throwable throwable) {
                // do nothing
            }

            @Override
            public void onSuccess(final T t) {
                // do nothing
            }
        };
    }
}

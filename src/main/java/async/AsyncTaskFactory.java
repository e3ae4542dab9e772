package async;

/**
 * Makes the {@link ManagedAsyncTask} that runs a callback.
 */
public class AsyncTaskFactory {
    public <R, P> ManagedAsyncTask<P> create(AsyncTaskCallback<R, P> callback) {
        return new ManagedAsyncTask<>(callback);
    }
}

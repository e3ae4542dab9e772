package async;

import android.os.AsyncTask;

/**
 * Runs an {@link AsyncTaskCallback} once on the thread pool, with its preparation and result on
 * the main thread; a cancelled task delivers no result.
 */
public class ManagedAsyncTask<P> {
    private final AsyncTaskCallback<?, P> callback;
    private final AsyncTask<P, Void, ?> task;

    ManagedAsyncTask(AsyncTaskCallback<?, P> callback) {
        this.callback = callback;
        this.task = wrap(callback);
    }

    private static <R, P> AsyncTask<P, Void, R> wrap(final AsyncTaskCallback<R, P> callback) {
        return new AsyncTask<P, Void, R>() {
            @Override
            protected void onPreExecute() {
                callback.onPreExecute();
            }

            @SafeVarargs
            @Override
            protected final R doInBackground(P... params) {
                return callback.doInBackground(params);
            }

            @Override
            protected void onPostExecute(R result) {
                callback.onPostExecute(result);
            }
        };
    }

    @SafeVarargs
    public final void execute(P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public AsyncTaskCallback<?, P> getCallback() {
        return callback;
    }
}

package async;

/**
 * The work of a {@link ManagedAsyncTask}: prepared and finished on the main thread, done in the
 * background.
 *
 * @param <R> the result of the background work
 * @param <P> the parameters the task is executed with
 */
public interface AsyncTaskCallback<R, P> {
    void onPreExecute();

    R doInBackground(P... params);

    void onPostExecute(R result);
}

/*
 * Runs a task's rollback with the given callback, and reports any Exception thrown by rollback as
 * a callback failure.
 */
package execution;

public class RollbackRunnable implements Runnable {

    /**
     * The raw type lets a Callback<?> be passed to rollback.
     */
    private final PipelineTask task;

    private final Callback<?> callback;

    public RollbackRunnable(final PipelineTask<?, ?> task, final Callback<?> callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            task.rollback(callback);
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }
}

/*
 * Runnable wrapper that runs a pipeline task with its completion callback, turns any Throwable
 * from execute into onFailure, and records the stack of the thread that created it.
 */
package execution;

class TrackedTask<T, E extends Throwable> implements Runnable {

    private final PipelineTask<T, E> task;

    private final Callback<T> callback;

    private final StackTraceElement[] creationStack;

    TrackedTask(PipelineTask<T, E> task, Callback<T> callback) {
        this.task = task;
        this.callback = callback;
        // Captured in the constructor, so it shows the submitting call path that Watchdog logs.
        creationStack = Thread.currentThread().getStackTrace();
    }

    public StackTraceElement[] getCreationStack() {
        return creationStack.clone();
    }

    @Override
    public void run() {
        try {
            task.execute(callback);
        } catch (Throwable e) {
            callback.onFailure(e);
        }
    }

    @Override
    public String toString() {
        return task.toString();
    }
}

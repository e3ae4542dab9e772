package execution;

/**
 * Each task must eventually call its callback or throw; otherwise the pipeline never starts the
 * next task.
 */
public interface PipelineTask<T, E extends Throwable> {

    /**
     * Executes the operation represented by this task.
     *
     * @param callback called when task execution is ready
     *
     * @throws E if task execution fails
     */
    void execute(Callback<T> callback) throws E;

    /**
     * Rollback provides compensation for this pipeline task in case execution of the task fails
     *
     * @param callback called when task rollback is done
     */
    void rollback(Callback<T> callback);
}

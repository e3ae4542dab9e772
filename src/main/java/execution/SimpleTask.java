/*
 * Base for synchronous tasks: execute reports success with null after executeInternal returns, and
 * rollback does nothing except report success.
 */
package execution;

public abstract class SimpleTask<T, E extends Throwable> implements PipelineTask<T, E> {

    @Override
    public final void execute(Callback<T> callback) throws E {
        executeInternal();
        callback.onSuccess(null);
    }

    @Override
    public final void rollback(Callback<T> callback){
        callback.onSuccess(null);
    }

    protected abstract void executeInternal() throws E;
}

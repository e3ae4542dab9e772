/*
 * Wraps a pipeline task so that it runs only while the admin context reports admin as active;
 * otherwise the callback receives a MobiControlException failure and the wrapped task is not
 * executed. Rollback always delegates to the wrapped task, whatever the admin state.
 */
package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.MobiControlException;

import execution.Callback;
import execution.PipelineTask;

public class AdminTask<T, E extends Throwable> implements PipelineTask<T, E> {

    private final PipelineTask<T, E> task;
    private final AdminContext adminContext;

    public AdminTask(PipelineTask<T, E> task, AdminContext adminContext) {
        this.task = task;
        this.adminContext = adminContext;
    }

    @Override
    public void execute(Callback<T> callback) throws E {
        // Admin state is checked each time execute is called, not when the wrapper is built, so a
        // task created earlier can still be refused.
        if(adminContext.isAdminActive()) {
            task.execute(callback);
        } else {
            callback.onFailure(new MobiControlException("Trying to execute AdminTask with disabled admin"));
        }
    }

    @Override
    public void rollback(Callback<T> callback) {
        // No admin check here, so a rollback still runs after admin has been disabled.
        task.rollback(callback);
    }

    @Override
    public String toString() {
        return "AdminTask{" +
                "task=" + task +
                '}';
    }
}

/*
 * Base for features whose apply, rollback and wipe work runs on an execution pipeline under the
 * device admin context. Each public entry point wraps the matching abstract hook in a small task,
 * wraps that task in an AdminTask with the stored context, and hands the result to the pipeline.
 * Subclasses supply only doApply, doRollback and doWipe. Because FeatureException extends
 * MobiControlException, the hooks can be called from task bodies declared to throw
 * MobiControlException.
 */
package app.feature;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;

import execution.DefaultsMarker;
import execution.Pipeline;
import execution.SimpleTask;

public abstract class AdminTaskFeature implements Feature {

    @DefaultsMarker
    protected abstract void doApply() throws FeatureException;

    @DefaultsMarker
    protected abstract void doRollback() throws FeatureException;

    @DefaultsMarker
    protected abstract void doWipe() throws FeatureException;


    /**
     * Both fields are set once in the constructor and are shared by all three entry points and by
     * subclasses through the getters.
     */
    private final AdminContext adminContext;
    private final Pipeline executionPipeline;

    protected AdminTaskFeature(AdminContext adminContext, Pipeline executionPipeline) {
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
    }

    protected AdminContext getAdminContext() {
        return adminContext;
    }

    protected Pipeline getExecutionPipeline() {
        return executionPipeline;
    }

    @Override
    @DefaultsMarker
    public void apply() throws FeatureException {
        // An anonymous task per call, so each apply gets its own task object; rollback and wipe
        // below follow the same shape.
        SimpleTask<Void, MobiControlException> applyTask = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doApply();
            }
        };

        // The returned work is queued on the pipeline rather than run here directly.
        executionPipeline.execute(new AdminTask<>(applyTask, getAdminContext()));
    }

    @Override
    @DefaultsMarker
    public void rollback() throws FeatureException {
        SimpleTask<Void, MobiControlException> rollbackTask = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doRollback();
            }
        };

        executionPipeline.execute(new AdminTask<>(rollbackTask, getAdminContext()));
    }

    @Override
    @DefaultsMarker
    public void wipe() throws FeatureException {
        SimpleTask<Void, MobiControlException> wipeTask = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doWipe();
            }
        };

        executionPipeline.execute(new AdminTask<>(wipeTask, getAdminContext()));
    }

}

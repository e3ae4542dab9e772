package app.feature;

import net.quaritor.mobicontrol.admin.AdminContext;

import execution.Pipeline;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Ties apply, rollback and wipe to message bus events; the work still goes through the queued
 * admin tasks of the base class.
 */
@Subscriber
public abstract class LifecycleFeature extends AdminTaskFeature {

    protected LifecycleFeature(AdminContext adminContext, Pipeline executionPipeline) {
        super(adminContext, executionPipeline);
    }

    /**
     * Executes the apply method of the subclass within a pipeline.
     * @throws FeatureException When an error occurs
     */
    @Override
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature")
    })
    public void apply() throws FeatureException {
        super.apply();
    }

    /**
     * Executes the rollback method of the subclass within a pipeline.
     */
    @Override
    @Subscriptions({
            @Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature")
    })
    public void rollback() throws FeatureException {
        super.rollback();
    }

    /**
     * Executes the wipe method of the subclass within a pipeline.
     */
    @Override
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.agentWipe")
    })
    public void wipe() throws FeatureException {
        super.wipe();
    }



}

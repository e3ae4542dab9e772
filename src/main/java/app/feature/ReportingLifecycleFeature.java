/*
 * Lifecycle feature that also offers reported apply and wipe paths. Its inherited apply, rollback
 * and wipe stay wired to the lifecycle messages and the admin pipeline. The reporting methods hand
 * the doApply or doWipe hook to the payload executor, tagged with the subclass's payload type and
 * the section storage.
 */
package app.feature;

import app.util2.KeyValueStore;

import app.settings.SectionPayload;

import net.quaritor.mobicontrol.admin.AdminContext;

import execution.Pipeline;

import app.messagebus.Subscriber;

import policy.feature.FeatureType;

@Subscriber
public abstract class ReportingLifecycleFeature extends LifecycleFeature implements PayloadManager {

    private final PayloadExecutor taskExecutor;

   /**
    * Protected, so subclasses can read the same storage that is passed to the executor.
    */
   protected final SectionPayload storage;

    protected abstract FeatureType getPayloadType();

    protected ReportingLifecycleFeature(  AdminContext adminContext,Pipeline executionPipeline,
                                          PayloadExecutor taskExecutor,  SectionPayload storage) {
        super(adminContext, executionPipeline);
        this.taskExecutor = taskExecutor;
        this.storage = storage;
    }

    @Override
    public void applyWithReporting() throws FeatureException {
        // Runs the hook directly through the executor rather than through the subscribed apply(),
        // so the admin pipeline is not involved here.
        taskExecutor.executeWithoutBundle(getPayloadType(), storage, this::doApply);
    }

    @Override
    public void sendPendingInstallationStatus() {
        taskExecutor.sendPendingInstallationStatus(getPayloadType(), storage);
    }

    @Override
    public void wipeWithReporting() throws FeatureException {
        taskExecutor.executeWithoutBundle(getPayloadType(), storage, this::doWipe);
    }

    @Override
    public void applyWithReporting(KeyValueStore bundle) throws FeatureException {
        // The bundle goes to executeWithReporting; the no-argument form above uses
        // executeWithoutBundle.
        taskExecutor.executeWithReporting(getPayloadType(), storage, bundle, this::doApply);
    }

    @Override
    public void wipeWithReporting(KeyValueStore bundle) throws FeatureException {
        taskExecutor.executeWithReporting(getPayloadType(), storage, bundle, this::doWipe);
    }

}

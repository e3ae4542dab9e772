/*
 * Adds reported apply and wipe paths to an admin-pipeline feature. The plain apply, rollback and
 * wipe inherited from the base still go through the pipeline. The reporting methods instead hand
 * the doApply or doWipe hook straight to the payload executor, tagged with the subclass's payload
 * type and the section storage. There is no reporting rollback.
 */
package app.feature;

import app.util2.KeyValueStore;

import app.settings.SectionPayload;

import execution.Pipeline;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import policy.feature.FeatureType;

/**
 * A version of AdminTaskFeature with reporting.
 */
public abstract class ReportingAdminFeature extends AdminTaskFeature implements PayloadManager {

    private final PayloadExecutor taskExecutor;

    private final SectionPayload storage;

    /**
     * The report service comes from the executor, so subclasses share the reporter the executor
     * uses.
     */
    protected FeatureReportService getFeatureReportService() {return taskExecutor.getReporter(); }

    protected ReportingAdminFeature(
            AdminContext adminContext, Pipeline executionPipeline,
            PayloadExecutor taskExecutor,   SectionPayload storage) {
        super(adminContext, executionPipeline);
        this.taskExecutor = taskExecutor;
        this.storage = storage;
    }

    protected abstract FeatureType getPayloadType();

    @Override
    public void applyWithReporting() throws FeatureException {
        // Passes the hook itself, not apply(), so the work runs through the executor rather than
        // being queued on the admin pipeline.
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
        // The bundle form uses executeWithReporting, which also receives the bundle; the
        // no-argument forms above call a separate executeWithoutBundle.
        taskExecutor.executeWithReporting(getPayloadType(), storage, bundle, this::doApply);
    }

    @Override
    public void wipeWithReporting(KeyValueStore bundle) throws FeatureException {
        taskExecutor.executeWithReporting(getPayloadType(), storage, bundle, this::doWipe);
    }

}

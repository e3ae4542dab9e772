/*
 * Base class that wires a feature's apply and wipe into FeatureReportService. Each call builds a
 * FeatureReport from the subclass's payload type, the optional variables, and the SectionPayload
 * storage used as the payload id source. runTask then runs apply or wipe and records the result.
 * The no-argument variants pass null variables, so only the storage identity fills the report.
 */
package net.quaritor.mobicontrol.reporting;

import kotlin.jvm.internal.Intrinsics;
import app.feature.FeatureException;
import app.feature.PayloadManager;
import app.settings.SectionPayload;
import app.util2.KeyValueStore;

import policy.feature.FeatureType;

/**
 * Base for features that report the outcome of applying or wiping their payload.
 */
public abstract class ReportingFeature implements PayloadManager {

    private final SectionPayload storage;
    private final FeatureReportService featureReportService;

    protected ReportingFeature(FeatureReportService featureReportService, SectionPayload storage) {
        Intrinsics.checkNotNullParameter(featureReportService, "featureReportService");
        Intrinsics.checkNotNullParameter(storage, "storage");
        this.featureReportService = featureReportService;
        this.storage = storage;
    }

    public final FeatureReportService getFeatureReportService() {
        return this.featureReportService;
    }

    protected abstract FeatureType getPayloadType();

    /**
     * The storage supplies the type id and payload id; keys in variables may override them through
     * readFrom.
     */
    private FeatureReport buildReport(KeyValueStore variables) {
        return FeatureReport.Companion.create(this.getPayloadType(), variables, this.storage);
    }

    @Override
    public void sendPendingInstallationStatus() {
        // Reports pending user action without running apply or wipe.
        featureReportService.reportPending(buildReport(null));
    }

    @Override
    public void applyWithReporting() throws FeatureException {
        applyWithReporting((KeyValueStore)null);
    }

    @Override
    public void wipeWithReporting() throws FeatureException {
        wipeWithReporting((KeyValueStore)null);
    }

    @Override
    public void applyWithReporting(KeyValueStore variables) throws FeatureException {
        // runTask catches any Exception from apply, logs it and records FAILURE, so such failures
        // are reported rather than thrown to the caller.
        featureReportService.runTask(buildReport(variables), this::apply);
    }

    @Override
    public void wipeWithReporting(KeyValueStore variables) throws FeatureException {
        featureReportService.runTask(buildReport(variables), this::wipe);
    }

}

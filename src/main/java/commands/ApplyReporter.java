/*
 * Reports the named feature as unsupported, then parses the apply arguments into a key-value
 * report and sends it as a feature status report of unknown type when parsing yields one. Both
 * collaborators are injected and never reassigned.
 */
package commands;

import javax.inject.Inject;

import app.feature.FeatureNotSupportedHandler;
import app.util2.KeyValueStore;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.FeatureType;

public final class ApplyReporter {


    
    private final FeatureNotSupportedHandler service;

    
    private final FeatureReportService reportService;

    
    @Inject
    public ApplyReporter(FeatureNotSupportedHandler service, FeatureReportService reportService) {
        this.service = service;
        this.reportService = reportService;
    }

    
    /**
     * The unsupported-feature report goes out first and unconditionally, so it is sent even when
     * no status report results from the arguments.
     */
    public final void apply(String name, String[] applyArgs) {
        this.service.reportUnsupportedFeature(name);
        KeyValueStore report = ReportArgsParser.parseReport(applyArgs);
        if (report != null) {
            this.reportService.reportStatus(FeatureReport.Factory.createWithDefaults(FeatureReport.Companion, FeatureType.UNKNOWN, report, null, 4, null));
        }
    }
}

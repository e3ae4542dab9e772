/*
 * Sends an immediate feature report for a payload installation, built from the script's first
 * argument. execute strips one pair of surrounding double quotes and turns the rest into a
 * KeyValueStore. It wraps that store in a FeatureReport of FeatureType.UNKNOWN through
 * FeatureReport.Factory.createWithDefaults and passes the report to reportStatusNow. OK is
 * returned whenever that call returns normally.
 */
package commands;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.KeyValueStore;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Reports a payload installation to the feature report service.
 */
public final class ReportPayloadInstallationCommand implements CommandRunner {
    public static final String COMMAND_NAME = "_report_payload_installation";

    private static final int ARG_COUNT = 1;
    public static final Companion Companion = new Companion(null);
    /**
     * Assigned in the static block at the end of the class; the null check there makes class
     * initialization fail if no logger is returned.
     */
    private static final Logger LOGGER;
    private final FeatureReportService reportService;

    @Inject
    public ReportPayloadInstallationCommand(FeatureReportService featureReportService) {
        Intrinsics.checkNotNullParameter(featureReportService, "featureReportService");
        this.reportService = featureReportService;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        // A null array fails this check before the length test runs.
        Intrinsics.checkNotNullParameter(arguments, "arguments");

        if (arguments.length < 1) {
            LOGGER.error("Not enough parameters for {} command", COMMAND_NAME);
            ScriptResult s = ScriptResult.FAILED;
            Intrinsics.checkNotNullExpressionValue(s, "FAILED");
            return s;
        }

        // The KeyValueStore is built from the first argument after StringsKt.removeSurrounding with a double quote.
        // Further arguments are ignored.
        String unquoted = StringsKt.removeSurrounding(arguments[0], "\"");
        // For example, "\"a=b\"" becomes a=b, while "\"a=b", quoted on one side only, is kept as
        // is with its quote, because removeSurrounding strips only when both ends match.
        KeyValueStore destination = new KeyValueStore(unquoted);
        FeatureReport report = FeatureReport.Factory.createWithDefaults(FeatureReport.Companion, FeatureType.UNKNOWN, destination, null, 4, null);
        // Any exception from the report service propagates; otherwise the outcome of the report
        // does not change the result.
        reportService.reportStatusNow(report, true);
        ScriptResult s = ScriptResult.OK;
        Intrinsics.checkNotNullExpressionValue(s, "OK");
        return s;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        Logger logger = LoggerFactory.getLogger(ReportPayloadInstallationCommand.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        LOGGER = logger;
    }

}

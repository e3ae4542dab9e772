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

/**
 * Reports a payload installation to the feature report service.
 */
public final class ReportPayloadInstallationCommand implements CommandRunner {
    public static final String COMMAND_NAME = "_report_payload_installation";

    private static final int ARG_COUNT = 1;
    public static final Companion Companion = new Companion(null);
    private static final Logger LOGGER;
    private final FeatureReportService reportService;

    @Inject
    public ReportPayloadInstallationCommand(FeatureReportService featureReportService) {
        ii.t_2.f(featureReportService, "featureReportService");
        this.reportService = featureReportService;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        ii.t_2.f(arguments, "arguments");

        // An empty array logs and returns FAILED, and nothing is reported.
        if (arguments.length < 1) {
            LOGGER.error("Not enough parameters for {} command", COMMAND_NAME);
            ScriptResult s = ScriptResult.FAILED;
            ii.t_2.e(s, "FAILED");
            return s;
        }

        // The KeyValueStore is built from the first argument after ri.t_2.z0 with a double quote.
        // Further arguments are ignored.
        String str = ri.t_2.z0(arguments[0], "\"");
        KeyValueStore destination = new KeyValueStore(str);
        // The report carries FeatureType.UNKNOWN and is sent at once. The command returns OK as
        // soon as reportStatusNow returns, whatever its outcome.
        FeatureReport report = FeatureReport.Factory.createDefault(FeatureReport.Companion, FeatureType.UNKNOWN, destination, null, 4, null);
        reportService.reportStatusNow(report, true);
        ScriptResult s = ScriptResult.OK;
        ii.t_2.e(s, "OK");
        return s;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ii.k_2 defaultConstructorMarker) {
            this();
        }
    }

    static {
        Logger logger = LoggerFactory.getLogger(ReportPayloadInstallationCommand.class);
        ii.t_2.e(logger, "getLogger(...)");
        LOGGER = logger;
    }

}

/*
 * Script command that asks the debug report manager to send its report, logs that it was sent, and
 * ignores its arguments.
 */
package debugreport2;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.debugreport.DebugReportManager;

public class SendReportCommand implements CommandRunner {

    public static final String SEND_REPORT_NAME = "sendreport";

    private static final Logger LOG = LoggerFactory.getLogger(SendReportCommand.class);
    private final DebugReportManager reporter;

    @Inject
    public SendReportCommand(DebugReportManager appDebugReport) {
        reporter = appDebugReport;
    }

    @Override
    public ScriptResult execute(String[] strings) {
        // OK follows whenever sendReport returns normally; no result from it is checked.
        reporter.sendReport();
        LOG.info(" Debug Report was sent to the FTP server");
        return ScriptResult.OK;
    }
}

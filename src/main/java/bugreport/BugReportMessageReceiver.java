/*
 * Turns message-bus events into BugReportManager calls. It subscribes to two destinations. The
 * debug-request destination triggers a new system bug report. The share-state destination carries
 * the outcome, and its action selects success, cancellation or failure. On success the URI and
 * hash are read from the bundle and checked before preparation starts, and a failure code picks
 * which cleanup runs.
 */
package bugreport;

import android.net.Uri;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions({
        @Subscription(value = "net.quaritor.mobicontrol.AFW_SHARE_BUG_REPORT_STATE"),
        @Subscription(value = "net.quaritor.mobicontrol.AFW_REQUEST_DEBUG_BUG_REPORT")
})
public class BugReportMessageReceiver implements MessageReceiver {

    private static final Logger log = LoggerFactory.getLogger(BugReportMessageReceiver.class);

    private final BugReportManager reportManager;

    @Inject
    BugReportMessageReceiver(final BugReportManager reportManager) {
        this.reportManager = reportManager;
    }

    // Actions other than the three matched are dropped without a log line.
    private void handleStatus(Message2 message) {
        if (message.matchesAction("success")) {
            handleUri(message);
        } else if (message.matchesAction("cancelled")) {
            reportManager.cancel();
        } else if (message.matchesAction("failed")) {
            handleFailure(message);
        }
    }

    // Code 1 leads to onReportUnavailable and 0 to onCompletionFailed. Any other code is only
    // logged, so no file is deleted in that case.
    private void handleFailure(Message2 message) {
        int code = message.getBundle().getInt("BUNDLE_FAILURE_CODE");
        switch (code) {
            case 1: {
                reportManager.onReportUnavailable();
            }
            break;
            case 0: {
                reportManager.onCompletionFailed();
            }
            break;
            default:
            {
                log.warn("Bug report failure code ({}) is not handled properly.", code);
            }
        }
    }

    // Both a non-null URI and a non-empty hash are needed because ReportPreparer compares the
    // SHA-256 of its copy with this hash. If either is missing, nothing starts and any running
    // preparation keeps going.
    private void handleUri(Message2 message) {
        MessageBundle bundle = message.getBundle();
        Uri reportUri = (Uri) bundle.getObject("BUNDLE_URI");

        if (reportUri == null) {
            log.error("Bug report uri is null.");
            return;
        }

        String reportHash = bundle.getString("BUNDLE_HASH");
        if (reportHash == null || reportHash.length() == 0) {
            log.error("Bug report sha256 hash is empty.");
            return;
        }

        reportManager.start(reportUri, reportHash);
    }

    @Override
    public void receive(Message2 message) {
        log.debug("Bug report message {} is received.", message.getDestination());

        // The destination is checked before any action, so a message to an unknown destination is
        // logged as a warning and dropped.
        if (message.isDestination("net.quaritor.mobicontrol.AFW_REQUEST_DEBUG_BUG_REPORT")) {
            reportManager.requestReport();
        } else if (message.isDestination("net.quaritor.mobicontrol.AFW_SHARE_BUG_REPORT_STATE")) {
            handleStatus(message);
        } else {
            log.warn("Bug report message ({}) is not handled properly.", message.getDestination());
        }
    }
}

/*
 * Script command that takes a logcat filter specification from its first parameter and passes it
 * to its own LogcatHelper.
 */
package app.catalog.detection;

import android.content.Context;

import com.google.inject.Inject;

import app.logcat.LogcatHelper;
import app.script.CommandRunner;
import app.script.ShebangException;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFilterCommand implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(LogFilterCommand.class);

    public static final String FILTER_NAME = "sotimdm_logfilter";
    private final LogcatHelper logcat;

    @Inject
    public LogFilterCommand(Context context) {
        logcat = new LogcatHelper(context);
    }

    @Override
    public ScriptResult execute(final String[] params) throws ShebangException {
        // Only params[0] is used, and any further parameters are ignored. An empty array logs a
        // warning and returns FAILED instead of throwing.
        if (params.length > 0) {
            String filterSpec = params[0];
            LOG.debug("MDM filter spec={}", filterSpec);
            logcat.setFilter(filterSpec);
            return ScriptResult.OK;
        }

        LOG.warn("Insufficient param!");
        return ScriptResult.FAILED;
    }
}

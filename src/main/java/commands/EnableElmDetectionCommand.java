/*
 * Handles the enable_elm_detection script command by calling checkAndRun on the injected
 * MdmStartupHandler. It ignores its arguments and returns OK once that call returns.
 */
package commands;

import com.google.inject.Inject;

import app.galmerio.MdmStartupHandler;
import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnableElmDetectionCommand implements CommandRunner {

    public static final String ENABLE_ELM_DETECTION = "enable_elm_detection";

    private static final Logger LOG = LoggerFactory.getLogger(EnableElmDetectionCommand.class);

    private final MdmStartupHandler elmDetector;

    @Inject
    public EnableElmDetectionCommand(final MdmStartupHandler elmDetector) {
        this.elmDetector = elmDetector;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        LOG.debug("enabling ELM MDM detection");
        // No outcome from checkAndRun is inspected, so OK follows as soon as it returns.
        elmDetector.checkAndRun();
        return ScriptResult.OK;
    }
}

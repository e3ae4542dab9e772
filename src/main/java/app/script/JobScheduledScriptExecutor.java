/*
 * A JavaScriptCommandExecutor that strips the insideagent marker from a script before handing it
 * to the parent's dispatch or executeScript. Construction only forwards its four collaborators to
 * the parent.
 */
package app.script;

import com.google.inject.Inject;

import javascript.engine.JavaScriptExecutor;
import javascript.engine.JobFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JobScheduledScriptExecutor extends JavaScriptCommandExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(JobScheduledScriptExecutor.class);
    public static final Companion Companion = new Companion();
    public static final class Companion {


        private Companion() {
        }
    }
    @Inject
    public JobScheduledScriptExecutor(JavaScriptExecutor jobScheduler, LogMessageSender dsMessageLogger, JobFactory jobFactory, FailureReporter reportErrorToDsScriptResultHandler) {
        super(jobScheduler, dsMessageLogger, jobFactory, reportErrorToDsScriptResultHandler);
    }

    private String stripInsideAgentPrefix(String script) {
        String result;

        // Only a script that begins with the marker is touched, but replace then removes every
        // occurrence of it, not just the first: "insideagent a\ninsideagent b" becomes "a\nb".
        if (script.startsWith("insideagent ")) {
            result = script.replace("insideagent ", "");
            LOG.debug("Removed {} prefix from each line of [{}] script", "insideagent ", script);
        } else {
            result = script;
        }

        return result;
    }

    /**
     * Both entry points strip the marker before delegating, so the parent never receives it at the
     * start of a script.
     */
    @Override
    public void dispatch(String script, ScriptRunOptions options) {
        super.dispatch(this.stripInsideAgentPrefix(script), options);
    }

    @Override
    public ScriptResult executeScript(String script, ScriptRunOptions options) {
        return super.executeScript(this.stripInsideAgentPrefix(script), options);
    }
}

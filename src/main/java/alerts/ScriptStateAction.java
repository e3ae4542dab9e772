/*
 * Timer action that sets a state's status from a script. The script name has its path tokens
 * expanded, the file is read and evaluated as JavaScript, and a Boolean result sets the state
 * ACTIVE for true or INACTIVE for false. A missing script name, a failed read, a non-OK status or
 * a non-Boolean value each give null, which is reported as EVALUATION_FAILED. Removal only logs.
 */
package alerts;

import app.storage2.PathProvider;
import app.schedule.Installable;
import app.script.JavaScriptCommandExecutor;
import app.script.ScriptEvaluationResult;
import app.script.ScriptResult;
import app.util2.FileUtils2;

import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.NoWhenBranchMatchedException;

public final class ScriptStateAction implements Installable {
    private final StatesProcessor statesProcessor;
    private final ScriptStateDefinition definition;
    private final JavaScriptCommandExecutor executor;
    private final PathProvider environment;
    private static final Logger logger = LoggerFactory.getLogger(ScriptStateAction.class);

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    public ScriptStateAction(StatesProcessor statesProcessor, ScriptStateDefinition scriptStateDefinition, JavaScriptCommandExecutor javaScriptCommandExecutor, PathProvider pathProvider) {
        this.statesProcessor = statesProcessor;
        this.definition = scriptStateDefinition;
        this.executor = javaScriptCommandExecutor;
        this.environment = pathProvider;
    }

    private final Boolean evaluateScript(String script) {
        logger.debug("evaluating script '{}'", script);
        try {
            // Only IOException is caught here; other exceptions from reading or evaluating
            // propagate to the caller of onTriggered.
            ScriptEvaluationResult result = this.executor.evaluate(FileUtils2.readText(this.environment.expandPathTokens(script)));
            logger.debug("script result: {}, evaluation result: {}", result.getStatus().getResultType(), result.getResultValue());
            // Both checks must hold, so an OK result that holds a string such as "true" still
            // counts as a failure.
            if (Objects.equals(result.getStatus(), ScriptResult.OK) && (result.getResultValue() instanceof Boolean)) {
                return (Boolean) result.getResultValue();
            }
        } catch (IOException e) {
            logger.error("failed to read script file", e);
        }
        return null;
    }

    private final Boolean evaluateIfPresent(String script) {
        // An empty name is treated like a missing one and never reaches the file system.
        if (script == null || script.length() == 0) {
            logger.warn("script is missing");
            return null;
        }
        return evaluateScript(script);
    }

    @Override // app.schedule.Installable
    public void onRemoved() {
        logger.debug("removing {}", this.definition.getStateId());
    }

    @Override // app.schedule.Installable
    public void onTriggered() {
        logger.debug("start");
        Boolean evaluationResult = evaluateIfPresent(this.definition.getScriptName());
        if (Objects.equals(evaluationResult, Boolean.TRUE)) {
            this.statesProcessor.updateStatus(this.definition.getStateId(), StateStatus.ACTIVE);
        } else if (Objects.equals(evaluationResult, Boolean.FALSE)) {
            this.statesProcessor.updateStatus(this.definition.getStateId(), StateStatus.INACTIVE);
        } else {
            if (evaluationResult != null) {
                throw new NoWhenBranchMatchedException();
            }
            this.statesProcessor.updateStatus(this.definition.getStateId(), StateStatus.EVALUATION_FAILED);
        }
    }
}

/*
 * Exposes the ScriptService entry points on top of two lower operations: execute runs the script
 * with ScriptRunOptions.defaultInstance, evaluate turns that result into a ScriptEvaluationResult,
 * and terminate passes the command to dispatch with the same default options.
 */
package app.script;

public abstract class AbstractScriptExecutor implements ScriptService {

    protected static final String INSIDE_AGENT_PREFIX    = "insideagent ";

    @Override
    public ScriptEvaluationResult evaluate(String command) {
        return ScriptEvaluationResult.fromStatus(execute(command));
    }

    @Override
    public void terminate(String command) {
        dispatch(command, ScriptRunOptions.defaultInstance);
    }

    @Override
    public ScriptResult execute(String scriptContent) {
        return executeScript(scriptContent, ScriptRunOptions.defaultInstance);
    }

    /**
     * Pauses the given player; a null player is ignored.
     */
    void stopListener(ScriptPlayer scriptPlayer) {
        if (scriptPlayer == null) {
            return;
        }

        scriptPlayer.pause();
    }
}

package app.script;

/**
 * Entry points for running scripts synchronously or asynchronously, evaluating a command for a
 * value, and terminating by payload.
 */
public interface ScriptService {


    void terminate(String payload);


    void dispatch(String command, ScriptRunOptions optionsCopy);


    ScriptEvaluationResult evaluate(String command);


    ScriptResult execute(String payload);


    ScriptResult executeScript(String command, ScriptRunOptions optionsCopy);
}

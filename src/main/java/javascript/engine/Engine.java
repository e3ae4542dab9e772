package javascript.engine;

import app.script.ScriptEvaluationResult;

/**
 * Executes JavaScript jobs and holds the engine timeouts.
 */
public interface Engine {

    boolean setJobTimeout(long timeout);

    boolean setScopeTimeout(long timeout);

    ScriptEvaluationResult execute(Job job);

    JobInfo getCurrentJob();
}

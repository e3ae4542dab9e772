package javascript.engine;

import app.script.ScriptEvaluationResult;
import app.script.ScriptResult;
import app.script.ScriptResultCallback;

/**
 * Represents a JavaScript scope. A JavaScript scope is usually some piece of JavaScript
 * that is being loaded in a JavaScript interpreter.
 */
public class Scope2 {

    private final ScriptResultCallback  resultHandler;
    private final boolean               async;
    private final int                   jobId;
    private int                         invocationCount;
    private ScriptEvaluationResult      result;
    private boolean                     finished;
    private long                        remainingTime;

    public Scope2(ScriptResultCallback resultHandler, int jobId, boolean async, long timeout) {
        this.resultHandler = resultHandler;
        this.jobId = jobId;
        this.async = async;
        this.remainingTime = timeout;
    }

    public int getJobId() {
        return jobId;
    }

    int nextInvocationId() {
        return ++invocationCount;
    }

    public long getRemainingTime() {
      return remainingTime;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public boolean isAsync() {
        return async;
    }

    /**
     * Reports the result to the handler, marks the scope finished and wakes up
     * threads waiting in {@link #awaitResult()}.
     */
    public void complete(ScriptEvaluationResult result) {
        resultHandler.onResult(result.getStatus());
        synchronized (this) {
            this.result = result;
            finished = true;
            notifyAll();
        }
    }

    public void completeWithNoResult() {
        resultHandler.onResult(ScriptResult.NO_RESULT);
    }

    public void consumeTime(long time) {
      remainingTime -= time;
    }

    public synchronized ScriptEvaluationResult awaitResult() throws InterruptedException {
        while (!finished) {
            wait();
        }
        return result;
    }
}

/*
 * Builds the jobs the engine runs. Each script job gets a new Scope2 with the next scope id and
 * the scope timeout current at creation, and is then wrapped as a RhinoScriptJob. Function-call
 * jobs reuse the caller's JobInfo, and with it an existing scope, and differ only in the deferred
 * flag.
 */
package javascript.engine;

import java.util.List;

import javax.inject.Inject;

import app.script.ScriptConstants;
import app.script.ScriptResultCallback;

import jscallback.CallbackArgument;
import jscallback.InvocableCallback;

import jsscope.ScopeSetup;

public class DefaultJobFactory implements JobFactory {

    private long            scopeTimeout;
    private int             counter;
    private final ScopeSetup scopeSetup;

    @Inject
    public DefaultJobFactory(ScopeSetup scopeSetup) {
        this.scopeTimeout = ScriptConstants.LONG_TIMEOUT_MILLIS;
        this.scopeSetup = scopeSetup;
    }

    @Override
    public synchronized boolean setScopeTimeout(long timeout) {
        scopeTimeout = timeout;
        return true;
    }

    @Override
    public FunctionCallJob createJob(InvocableCallback engine, List<CallbackArgument> arguments, JobInfo jobInfo) {
        return new FunctionCallJob(engine, arguments, jobInfo, false);
    }

    @Override
    public FunctionCallJob createDeferredJob(InvocableCallback engine, List<CallbackArgument> arguments, JobInfo jobInfo) {
        return new FunctionCallJob(engine, arguments, jobInfo, true);
    }

    @Override
    public synchronized Job createScript(String script, String name,
                                         ScriptResultCallback resultHandler, boolean async) {
        // The pre-increment runs under the same lock as setScopeTimeout, so ids start at 1 without
        // gaps. A scope built here sees the most recent timeout that setScopeTimeout stored.
        int id = ++counter;
        Scope2 scope = new Scope2(resultHandler, id, async, scopeTimeout);
        JobInfo jobInfo = new JobInfo(name, scope);
        return new RhinoScriptJob(script, scopeSetup, jobInfo);
    }
}

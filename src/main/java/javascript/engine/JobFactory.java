/*
 * Contract for creating script and function-call jobs and for setting the scope timeout used by
 * scopes created later.
 */
package javascript.engine;

import java.util.List;

import app.script.ScriptResultCallback;

import jscallback.CallbackArgument;
import jscallback.InvocableCallback;

/**
 * Provides facilities to create JavaScript jobs.
 */
public interface JobFactory {

    boolean setScopeTimeout(long timeout);

    FunctionCallJob createJob(InvocableCallback engine, List<CallbackArgument> arguments, JobInfo jobInfo);

    FunctionCallJob createDeferredJob(InvocableCallback engine, List<CallbackArgument> arguments, JobInfo jobInfo);

    Job createScript(String source, String name, ScriptResultCallback resultHandler, boolean async);
}

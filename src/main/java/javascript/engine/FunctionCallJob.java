/*
 * A job that calls a named script function through an InvocableCallback. The function name is the
 * JobInfo's name. The deferred flag is only stored here, for callers to read.
 */
package javascript.engine;

import java.util.List;

import jscallback.CallbackArgument;
import jscallback.InvocableCallback;

public class FunctionCallJob extends Job {

    private final InvocableCallback         engine;
    private final List<CallbackArgument>    arguments;
    private final boolean                   deferred;

    public FunctionCallJob(InvocableCallback engine, List<CallbackArgument> arguments,
                           JobInfo jobInfo, boolean deferred) {
        super(jobInfo);
        this.engine = engine;
        this.arguments = arguments;
        this.deferred = deferred;
    }

    @Override
    public Object execute() {
        // The argument list is turned into an Object[] in list order on every execute.
        return engine.invoke(getName(), arguments.toArray());
    }

    public boolean isDeferred() {
        return deferred;
    }
}

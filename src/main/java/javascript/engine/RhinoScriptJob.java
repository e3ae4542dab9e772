/*
 * Evaluates a script's source text in a fresh, standard global scope on each execute. It must run
 * on a thread that has entered a Context, as RhinoEngine.execute does.
 */
package javascript.engine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import jsscope.ScopeSetup;

public class RhinoScriptJob extends Job {

    private final String        script;
    private final ScopeSetup    scopeSetup;

    public RhinoScriptJob(String script, ScopeSetup scopeSetup, JobInfo jobInfo) {
        super(jobInfo);
        this.script = script;
        this.scopeSetup = scopeSetup;
    }

    @Override
    public Object execute() {
        Context context = Context.getCurrentContext();
        ScriptableObject global = context.initSafeStandardObjects();
        scopeSetup.setup(global);
        // Attaching the Scope2 to the global lets host objects set up on it retrieve the scope
        // with getAssociatedValue.
        global.associateValue(Scope2.class, getScope());
        // The job name serves as the source name, and line numbering starts at 1.
        return context.evaluateString(global, script, getName(), 1, null);
    }

    public String getScript() {
        return script;
    }
}

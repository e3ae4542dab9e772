/*
 * Hands ScriptDispatcher a function that calls the SplitScriptService provider on each use, so no
 * SplitScriptService is obtained while this object is constructed.
 */
package app.script;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class ProviderScriptExecutor extends ScriptDispatcher {
    @Inject
    public ProviderScriptExecutor(Provider<SplitScriptService> scriptServiceProvider, PoScriptExecutor poScriptExecutor) {
        super(scriptServiceProvider::get, poScriptExecutor);
    }
}

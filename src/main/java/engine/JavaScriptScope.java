package engine;

import javascript.engine.Scope2;

import org.mozilla.javascript.ScriptableObject;

/**
 * What host objects may do in the script scope they run in. Package installation is enabled unless
 * the script was run with package installation avoided: the job factory hands that flag to the
 * scope (Scope2) that the running job associates with its global scope.
 */
public class JavaScriptScope {
    private final ScriptableObject global;

    public JavaScriptScope(final ScriptableObject global) {
        this.global = global;
    }

    public boolean isPackageInstallEnabled() {
        final Object scope = global.getAssociatedValue(Scope2.class);
        return scope instanceof Scope2 && ((Scope2) scope).isAsync();
    }
}

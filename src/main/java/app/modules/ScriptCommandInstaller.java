/*
 * Visitor that creates only the ScriptArgument-qualified script command map binder and hands it to
 * each BaseBindingsModule it visits; visitBinder must run before visitModule, or modules receive
 * null.
 */
package app.modules;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;

import app.script.CommandRunner;
import app.script.ScriptArgument;

public class ScriptCommandInstaller implements ModuleVisitor {
    private MapBinder<String, CommandRunner> scriptCommandBinder;

    private static MapBinder<String, CommandRunner> newScriptCommandBinder(Binder binder) {
        return MapBinder.newMapBinder(binder, String.class, CommandRunner.class, ScriptArgument.class);
    }

    @Override
    public void visitModule(Module module) {
        if (module instanceof BaseBindingsModule) {
            BaseBindingsModule baseBindingsModule = (BaseBindingsModule) module;
            // Only the script command binder is set; the module's other binders are left as they
            // were.
            baseBindingsModule.setScriptCommandBinder(scriptCommandBinder);
        }
    }

    @Override
    public void visitBinder(Binder binder) {
        scriptCommandBinder = newScriptCommandBinder(binder);
    }
}

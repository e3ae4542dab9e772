/*
 * Registers the "foregroundservice" command in the shared script command map binder under its own
 * module id; unlike most bindings here, this one names no scope.
 */
package app.script;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import commands.ForegroundServiceCommand;

@ManagedModes
@ModuleId("foregroundservice-script-command")
public class ForegroundServiceCommandModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("foregroundservice").to(ForegroundServiceCommand.class);
    }
}

/*
 * Binds ScriptStorage to OnRebootScriptManager as a singleton, so every injection of ScriptStorage
 * shares one manager.
 */
package app.script;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("script-core")
public class CoreScriptModule extends BaseBindingsModule {
    @Override
    public void configure() {
        bind(ScriptStorage.class).to(OnRebootScriptManager.class).in(Singleton.class);
    }
}

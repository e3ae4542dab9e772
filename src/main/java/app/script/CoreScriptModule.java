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
    }
}

package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("base-device")
public class BaseDeviceScriptModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        final MapBinder<String, CommandRunner> myScriptCommandBinder = getScriptCommandBinder();
        bindScriptCommands(myScriptCommandBinder);

    }

    /**
     * Registers script command runners by name. The method is protected static so subclasses can
     * add the same set. MapBinder rejects a key bound twice unless duplicates are permitted.
     */
    protected static void bindScriptCommands(final MapBinder<String, CommandRunner> binder) {
    }
}

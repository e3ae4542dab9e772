/*
 * Binds the "ifconfig" script command to InterfaceInfoCommand. The configure method routes the
 * binding through bindNetworkCommands so that a subclass can change what "ifconfig" runs.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import evrovia.InterfaceInfoCommand;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("network-details-command")
public class NetworkDetailsBaseModule extends BaseBindingsModule {
    /**
     * Overriders replace this method without calling super, because binding "ifconfig" twice in
     * one MapBinder fails unless duplicates are permitted.
     */
    protected void bindNetworkCommands(MapBinder<String, CommandRunner> scriptCommandBinder) {
        scriptCommandBinder.addBinding("ifconfig").to(InterfaceInfoCommand.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        MapBinder<String, CommandRunner> scriptCommandBinder = getScriptCommandBinder();
        bindNetworkCommands(scriptCommandBinder);
    }
}

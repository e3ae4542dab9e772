/*
 * For the vendor groups in its DetectorGroup annotation, registers the inherited script-command
 * set and then adds "virtualwedge" as a singleton. The parent's configureCommands runs first so
 * the default names exist before this one is added.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.policy.Vendor2;
import wedge.VirtualWedgeCommand;

/**
 * Wedge script module.
 */
@ServiceMarker
@DetectorGroup({Vendor2.HONEYWELL, Vendor2.INTERMEC})
@ModuleId("script-command")
public class VirtualWedgeScriptModule extends ScriptCommandModule {
    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> binder) {
        super.configureCommands(binder);
        binder.addBinding("virtualwedge").to(VirtualWedgeCommand.class).in(Singleton.class);
    }
}

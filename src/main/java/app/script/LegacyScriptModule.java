/*
 * Guice module that keeps the command bindings of ScriptCommandModule and adds DxuConfigCommand as
 * a singleton under dxuconfig. It is marked with DetectorGroup DATALOGIC and VersionRange min 19.
 */
package app.script;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.policy.Vendor2;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

@ServiceMarker
@VersionRange(min = 19)
@DetectorGroup(Vendor2.DATALOGIC)
@ModuleId("script-command")
public class LegacyScriptModule extends ScriptCommandModule {

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> mapBinder) {
        super.configureCommands(mapBinder);

        mapBinder.addBinding(DxuConfigCommand.CONFIG_COMMAND_NAME).to(DxuConfigCommand.class).in(Singleton.class);
    }
}

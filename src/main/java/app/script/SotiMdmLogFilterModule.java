/*
 * For the listed SOTI_MDM recipe models, extends ScriptCommandModule rather than the common
 * module, adding "sotimdm_logfilter" to whatever that parent binds. It sets no DetectorGroup,
 * unlike the vendor modules beside it, and carries the ServiceMarker annotation.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.catalog.detection.LogFilterCommand;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;

@ModuleId("script-command")
@ServiceMarker
@RecipeGroup({
        DeviceModel2.SOTI_MDM10,
        DeviceModel2.SOTI_MDM118,
        DeviceModel2.SOTI_MDM120,
        DeviceModel2.SOTI_MDM122,
        DeviceModel2.SOTI_MDM125,
        DeviceModel2.SOTI_MDM126,
        DeviceModel2.SOTI_MDM127,
        DeviceModel2.SOTI_MDM22
})
public class SotiMdmLogFilterModule extends ScriptCommandModule {

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> scriptCommandBinder) {
        // The parent table is bound first, so "sotimdm_logfilter" must not repeat any of its keys.
        super.configureCommands(scriptCommandBinder);
        scriptCommandBinder.addBinding("sotimdm_logfilter").to(LogFilterCommand.class).in(Singleton.class);
    }
}

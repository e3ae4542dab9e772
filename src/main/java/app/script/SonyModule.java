/*
 * For Sony-detected devices on the listed SONY_MDM recipe models, keeps the
 * CommonScriptCommandModule table and adds only "_resetfailedrcdetectionflag". That key is bound
 * to ResetRcDetectionCommand as a singleton, as in the Base and SamsungKnoxModule2 tables.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.ResetRcDetectionCommand;
import app.policy.Vendor2;

@DetectorGroup({Vendor2.SONY})
@RecipeGroup({
        // Sony Apis
        DeviceModel2.SONY_MDM2,
        DeviceModel2.SONY_MDM3,
        DeviceModel2.SONY_MDM4,
        DeviceModel2.SONY_MDM7,
        DeviceModel2.SONY_MDM71,
        DeviceModel2.SONY_MDM8
})
@ModuleId("script-command")
public class SonyModule extends CommonScriptCommandModule {

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> scriptCommandBinder) {
        // The Common bindings go in first; none of them uses this key, so the MapBinder sees no
        // duplicate.
        super.configureCommands(scriptCommandBinder);
        scriptCommandBinder.addBinding("_resetfailedrcdetectionflag").to(ResetRcDetectionCommand.class).in(Singleton.class);
    }
}

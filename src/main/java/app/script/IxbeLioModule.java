/*
 * Narrows the base module to the AFW organization-owned managed profile model on Google-detected
 * devices with API level R or higher.
 */
package app.script;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import ixbelio.IxbeLioExecutor;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Shares the "script-command" id and adds "ixbelio" to the commands inherited from the
 * base module.
 */
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("script-command")
@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.R)
public class IxbeLioModule extends BaseScriptCommandModule {

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> scriptCommandBinder) {
        // The super call runs first so the whole Base and Common command tables are bound before
        // "ixbelio" joins them.
        super.configureCommands(scriptCommandBinder);
        getScriptCommandBinder().addBinding("ixbelio").to(IxbeLioExecutor.class).in(Singleton.class);
    }
}

/*
 * Binds ScriptService to ProviderScriptExecutor as a singleton for the recipe, version and vendor
 * groups in its annotations. configure does not call the parent's configure, so this is the only
 * binding this module makes.
 */
package app.script;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Registers {@link ProviderScriptExecutor} as the {@link ScriptService} under a {@link Singleton} scope.
 */
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = 26)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("script-executor")
public class ScriptExecutorModule2 extends ScriptExecutorModule {
    @Override
    public void configure() {
        bind(ScriptService.class).to(ProviderScriptExecutor.class).in(Singleton.class);
    }
}

/*
 * Extends the inherited script-command set with one extra name for the companion detector group.
 * It calls the parent's configureCommands first so the default names are in place before
 * "update_app_config" is added as a singleton.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.catalog.UpdateAppConfigCommand;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

/**
 * Registers the companion-specific {@link CommandRunner} instances in addition to the default set.
 */
@DetectorGroup(Vendor2.COMPANION)
@ModuleId("script-command")
public final class CompanionScriptModule extends ScriptCommandModule {
    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> mapBinder) {
        super.configureCommands(mapBinder);
        mapBinder.addBinding("update_app_config").to(UpdateAppConfigCommand.class).in(Singleton.class);
    }
}

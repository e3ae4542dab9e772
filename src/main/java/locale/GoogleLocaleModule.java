/*
 * Binds LocaleManager to ContextLocaleManager and registers LocaleListCommand under its command
 * name. Its annotations tie it to the AFW_MANAGED_DEVICE mode, the listed recipes and the GOOGLE
 * detector, with priority 10.
 */
package locale;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.kiosk.LocaleLaunchHandler;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@ModulePriority(10)
@RecipeGroup({DeviceModel2.SOTI_MDM126, DeviceModel2.SOTI_MDM127, DeviceModel2.SOTI_MDM22})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("locale")
public final class GoogleLocaleModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        // No scope is given here, so Guice builds a new ContextLocaleManager for each injection,
        // while the command is a singleton.
        bind(LocaleManager.class).to(ContextLocaleManager.class);
        getScriptCommandBinder().addBinding(LocaleListCommand.COMMAND_NAME).to(LocaleListCommand.class).in(Singleton.class);
    }
}

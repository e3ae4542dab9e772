/*
 * Binds LocaleManager to a singleton SamsungLocaleManager and registers the locale list command.
 * The module applies to three AFW managed modes and to the SAMSUNG_MDM57 and KNOX recipe list. Its
 * detector group covers both SAMSUNG and GOOGLE, and it carries priority 9, while
 * GoogleLocaleModule shares the "locale" id and the GOOGLE detector with priority 10.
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

@ManagedModes({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE,
    DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE}
)
@ModulePriority(9)
@RecipeGroup({DeviceModel2.SAMSUNG_MDM57, DeviceModel2.SAMSUNG_KNOX1, DeviceModel2.SAMSUNG_KNOX2, DeviceModel2.SAMSUNG_KNOX22, DeviceModel2.SAMSUNG_KNOX23,
    DeviceModel2.SAMSUNG_KNOX24, DeviceModel2.SAMSUNG_KNOX30, DeviceModel2.SAMSUNG_KNOX32, DeviceModel2.SAMSUNG_KNOX321, DeviceModel2.SAMSUNG_KNOX33,
    DeviceModel2.SAMSUNG_KNOX34}
)
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("locale")
public final class SamsungKnoxLocaleModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(LocaleManager.class).to(SamsungLocaleManager.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(LocaleListCommand.COMMAND_NAME).to(LocaleListCommand.class).in(Singleton.class);
    }
}

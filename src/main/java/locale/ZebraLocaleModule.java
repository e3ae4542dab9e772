/*
 * Binds LocaleManager as a singleton to StoredLocaleHandler for the ZEBRA_MX321 recipe and the
 * ZEBRA detector, without the locale list command.
 */
package locale;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.kiosk.LocaleLaunchHandler;

import app.settings.StoredLocaleHandler;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("locale")
public class ZebraLocaleModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(LocaleManager.class).to(StoredLocaleHandler.class).in(Singleton.class);
    }
}

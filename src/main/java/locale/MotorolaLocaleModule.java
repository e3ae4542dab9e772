/*
 * Binds LocaleManager as a singleton to EmdkLocaleHandler for the MOTOROLA_MX134 and
 * MOTOROLA_MX321 recipes and the MOTOROLA detector. Unlike LocaleModule, it registers no locale
 * list command.
 */
package locale;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.kiosk.LocaleLaunchHandler;

import app.settings.EmdkLocaleHandler;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup({DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("locale")
public class MotorolaLocaleModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(LocaleManager.class).to(EmdkLocaleHandler.class).in(Singleton.class);
    }
}

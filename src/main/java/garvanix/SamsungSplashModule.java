/*
 * Splash screen module for Samsung MDM 5 that binds StartStoppable to AirCommandFeature as one
 * shared instance.
 */
package garvanix;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import lockdown.AirCommandFeature;
import lockdown.StartStoppable;

@RecipeGroup(DeviceModel2.SAMSUNG_MDM5)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("splashscreen")
public class SamsungSplashModule extends SamsungSplashScreenModule {

    @Override
    protected void configure() {
        // super.configure is not called here, so this single binding is all that configure
        // installs.
        bind(StartStoppable.class).to(AirCommandFeature.class).in(Singleton.class);
    }
}
